/*
 * Drives a push end to end under Robolectric. A recipient is signed in, but its thread list has
 * not been fetched yet, when a push broadcast arrives. The broadcast must start the intent service
 * while a wake lock is held. Running that service fetches the threads from the server and posts a
 * ThreadsUpdated event on the shared bus. The test object subscribes to that bus itself, so it
 * registers before the broadcast and unregisters only once the wake lock is released.
 */
package cm.confide.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.core.Events;
import app.core.Session;
import app.core.ThreadSender;

import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.User;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import server.ApiServer;
import shared.GcmIntentService;

/** A push, as the push service delivers it, makes the app fetch the threads and tell the screens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Collects every ThreadsUpdated event delivered while this test is registered on the bus; only
     * whether it is empty is checked.
     */
    public final List<Events.ThreadsUpdated> updates = new ArrayList<>();

    @Subscribe
    public void onThreadsUpdated(Events.ThreadsUpdated event) {
        updates.add(event);
    }

    @Test
    public void aPushForBsNewMessagePutsItInBsList() throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        // The recipient logs in before the sender, so its device key is on the server when the
        // sender encrypts for it.
        User b = ThreadSenderTest.login(server, bob);
        User a = ThreadSenderTest.login(server, ann);
        ThreadMessage sent = ThreadSenderTest.send(a, b, "New for Bob");
        // B signed in on this device, the list not fetched yet
        Net.Answer<User> signedIn = new Net.Answer<>();
        Session.start(server.issueToken(bob), signedIn);
        assertNull(signedIn.await().error);
        // Precondition: the thread is not known locally yet, so finding it at the end shows the
        // push caused the fetch.
        assertNull(ThreadSender.INSTANCE.findThread(sent.getThreadId()));
        Events.bus.register(this);

        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the push receive action and is limited to the app's own package
        // and category, so only the app's receiver matches it; it carries no payload.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast, and the receiver then starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // The receiver takes a wake lock before handing off, and the test later waits for it to be
        // released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Robolectric only records started services, so the recorded intent is handed to a service
        // built and started here.
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);

        // The test treats the release of the wake lock as the end of the service's work before it
        // checks the thread store.
        Net.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        Events.bus.unregister(this);
        assertEquals(sent.getMessageId(), ThreadSender.INSTANCE.findThread(sent.getThreadId())
                .getNextUnreadMessage().getMessageId());
        assertFalse(updates.isEmpty());
    }
}
