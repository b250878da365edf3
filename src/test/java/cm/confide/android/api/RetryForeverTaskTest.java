/*
 * Checks the persistent retry queue behind read marks: a readMessage call queues a task and starts
 * RetryForeverTaskService, which posts it to the server. The setup sends a message over raw HTTP
 * as one user and signs in the other, so the read mark names a real message id. The helpers make
 * the server unavailable and let the first attempt fail, then idle the main looper to run the
 * delayed retry. reads() counts every read request the server saw.
 */
package cm.confide.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.core.Session;

import cm.confide.android.App;
import cm.confide.android.model.User;

import com.google.gson.JsonParser;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** A read mark is kept on disk, retried after a failure and removed after success. */
@RunWith(RobolectricTestRunner.class)
public class RetryForeverTaskTest {
    private ApiServer server;
    /**
     * Id parsed from the server's answer to the raw send; every read mark in these tests targets
     * it.
     */
    private long messageId;

    @Before
    public void messageFromAnnToBob() throws Exception {
        server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        // Posting raw JSON with OkHttp needs no client keys; the server answers with a JSON object
        // holding MessageId.
        String body = "{\"userIds\":[" + bob.userId + "],\"text\":\"hi\"}";
        Request send = new Request.Builder().url(server.baseUrl() + "messages")
                .header("Authorization", "Bearer " + server.issueToken(ann))
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        String message = new OkHttpClient().newCall(send).execute().body().string();
        messageId = JsonParser.parseString(message).getAsJsonObject().get("MessageId").getAsLong();
        Net.Answer<User> user = new Net.Answer<>();
        // The recipient's session starts last, so App's API and queue act for the recipient.
        Session.start(server.issueToken(bob), user);
        user.await();
    }

    /**
     * Takes the intent the queue started and runs it in a built service; the class-name check
     * confirms which service was started.
     */
    private RetryForeverTaskService startedService() {
        Intent intent = shadowOf(App.instance).getNextStartedService();
        assertEquals(RetryForeverTaskService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(RetryForeverTaskService.class, intent).create().startCommand(0, 1).get();
    }

    /** A read mark the server, unavailable, fails: the service waits to retry it. */
    private RetryForeverTaskService failedOnce() throws Exception {
        server.setAvailable(false);
        App.getApi().readMessage(messageId);
        RetryForeverTaskService service = startedService();
        // Waits until the failing request reached the server, then sleeps briefly and idles the
        // looper so the handling of the failure runs.
        Net.await(() -> server.requests.contains("POST /messages/" + messageId + "/read"));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private long reads() {
        return server.requests.stream().filter(r -> r.endsWith("/read")).count();
    }

    @Test
    public void aFailedReadMarkIsKeptAndRetriedUntilTheServerHasIt() throws Exception {
        RetryForeverTaskService service = failedOnce();

        // A queue freshly created from the context still holds one task, showing the task was
        // persisted and not only kept in memory.
        assertEquals(1, RetryForeverTaskQueue.create(App.instance).size());
        // ReadBy is still empty because the unavailable server refused the request.
        assertEquals("[]", server.messages.get(messageId).get("ReadBy").toString());

        server.setAvailable(true);
        // Advancing the main looper's clock by two seconds fires the pending retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Net.await(() -> App.getQueue().size() == 0);
        assertEquals("[" + App.instance.getCurrentUser().userId + "]", server.messages.get(messageId).get("ReadBy").toString());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aTaskAddedWhileAFailedOneWaitsRunsAfterItsRetry() throws Exception {
        RetryForeverTaskService service = failedOnce();
        server.setAvailable(true);
        App.getApi().readMessage(messageId);
        // The second read mark reaches the same service as startId 2 while the first task waits;
        // after idling, only the one failed read has been counted, so the new task has not jumped
        // ahead.
        service.onStartCommand(shadowOf(App.instance).getNextStartedService(), 0, 2);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reads());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Net.await(() -> App.getQueue().size() == 0);
        // Three reads: the failed first attempt, its successful retry, and the second task.
        assertEquals(3, reads());
    }

    @Test
    public void aTaskTheServerRefusesWith401IsDropped() throws Exception {
        // With the server's tokens cleared it answers 401; the task is dropped after a single
        // attempt instead of being retried.
        server.tokens.clear();
        App.getApi().readMessage(messageId);
        startedService();

        Net.await(() -> App.getQueue().size() == 0);
        assertEquals(1, reads());
    }
}
