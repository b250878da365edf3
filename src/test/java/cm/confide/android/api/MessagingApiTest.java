/*
 * Checks the messaging calls on App.getApi() directly, without ThreadSender or real encryption.
 * One account adds a friend, uploads three bytes and sends a message with the attachment id. After
 * a logout the recipient signs in, reads the message from his threads, downloads the attachment
 * and blocks a participant.
 */
package cm.confide.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.core.Session;

import cm.confide.android.App;
import cm.confide.android.model.ApiResult;
import cm.confide.android.model.Attachment;
import cm.confide.android.model.AttachmentResponse;
import cm.confide.android.model.Group;
import cm.confide.android.model.SendMessageRequest;
import cm.confide.android.model.Thread;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.ThreadResponse;
import cm.confide.android.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import common.MessageKeys;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The calls that messaging makes: send, threads with unread messages, attachments, friends. */
@RunWith(RobolectricTestRunner.class)
public class MessagingApiTest {
    /**
     * The answer's data is returned without checking its error, so a failed call gives null and
     * the test then fails on use.
     */
    private static <T> T call(java.util.function.Consumer<ServerCallback<T>> call) throws Exception {
        Net.Answer<T> answer = new Net.Answer<>();
        call.accept(answer);
        return answer.await().data;
    }

    private static void login(ApiServer server, ApiServer.ServerUser user) throws Exception {
        Net.Answer<User> answer = new Net.Answer<>();
        // Session.start with a server-issued token makes that user current for App.getApi() calls.
        Session.start(server.issueToken(user), answer);
        answer.await();
    }

    @Test
    public void aMessageWithAnAttachmentReachesTheRecipientsThreads() throws Exception {
        ApiServer server = Net.server();
        server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        login(server, server.findUser("ann@example.com"));

        // Adding the friend by address returns his User, which names the recipient of the thread.
        User friend = call(cb -> App.getApi().addFriend(null, "bob@example.com", null, cb));
        AttachmentResponse attachment = call(cb -> App.getApi().uploadAttachment(new byte[]{1, 2, 3}, cb));
        Thread to = new Thread(Arrays.asList(friend.toParticipant()), Collections.<Group>emptyList());
        // The message keys bundle is empty and the text is plain, so the server must return
        // "hello" unchanged in the encrypted-text field.
        SendMessageRequest request = new SendMessageRequest(to, new MessageKeys.Bundle(), "hello",
                attachment.attachmentId, Attachment.Type.PHOTO);
        ThreadMessage sent = call(cb -> App.getApi().sendMessage(request, cb));

        // Logging out first ensures the next calls carry Bob's token.
        App.session.logout();
        login(server, bob);
        ThreadResponse response = call(cb -> App.getApi().getThreads(cb));
        List<Thread> threads = response.getThreads();
        ThreadMessage received = threads.get(0).getUnreadMessages().get(0);
        assertEquals(sent.getMessageId(), received.getMessageId());
        assertEquals("hello", received.getEncryptedTextContent());
        // The server thread holds both sender and recipient, though the request named only the
        // friend.
        assertEquals(2, threads.get(0).getParticipants().size());
        ResponseBody data = call(cb -> App.getApi().getAttachment(attachment.attachmentId, cb));
        assertArrayEquals(new byte[]{1, 2, 3}, data.bytes());

        ApiResult blocked = call(cb -> App.getApi().blockUser(threads.get(0).getParticipants().get(0).getUserId(), cb));
        // The server answers a block with the message "Blocked".
        assertEquals("Blocked", blocked.message);
    }
}
