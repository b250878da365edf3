/*
 * Tests the ThreadSender thread store with two users sharing one device and one ApiServer. The
 * login helper switches the signed-in user and refreshes the store; the send helper builds the
 * two-person thread and sends a text through it. The tests check that the server's copy lacks the
 * plain text and carries one conversation key, and that the recipient, after signing in again,
 * receives and decrypts the message. They also check that an installation without a key adds no
 * recipient, and that a ToastMessage posted on the bus shows a toast. The push and attachment
 * tests reuse login and send.
 */
package cm.confide.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.Gravity;
import android.widget.Toast;

import app.core.Events;
import app.core.Session;
import app.core.ThreadSender;
import app.core.ToastMessage;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.model.Group;
import cm.confide.android.model.Installation;
import cm.confide.android.model.Thread;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.User;
import cm.confide.android.util.Crypto;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import o.Database;
import o.InstallationQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** The thread store on the stand-in with two users: sending encrypted, receiving, reading. */
@RunWith(RobolectricTestRunner.class)
public class ThreadSenderTest {
    static User login(ApiServer server, ApiServer.ServerUser user) throws Exception {
        // Any current session is logged out first, so the device can switch between users.
        if (App.session != null) App.session.logout();
        Net.Answer<User> answer = new Net.Answer<>();
        Session.start(server.issueToken(user), answer);
        answer.await();
        // a first call with the user signed in registers the device's public key
        Net.Answer<Boolean> refreshed = new Net.Answer<>();
        // The refresh callback's success flag is forwarded as the answer's data, but only its
        // completion is awaited.
        ThreadSender.INSTANCE.refresh((success, error) -> refreshed.onSuccess(success));
        refreshed.await();
        return answer.data;
    }

    /** A sends B a text from a thread made for the two of them; its answer is the message sent. */
    static ThreadMessage send(User from, User to, String text) throws Exception {
        // The thread is built from both users' participants and an empty group list.
        Thread thread = ThreadSender.INSTANCE.findOrCreate(Arrays.asList(from.toParticipant(), to.toParticipant()),
                Collections.<Group>emptyList());
        Net.Answer<ThreadMessage> sent = new Net.Answer<>();
        // newParams supplies the default send parameters; the first argument is passed as null.
        ThreadSender.INSTANCE.send(null, thread, new ThreadMessage(text), ThreadSender.INSTANCE.newParams(), sent);
        assertNull(sent.await().error);
        return sent.data;
    }

    @Test
    public void aTextReachesTheServerEncryptedAndTheRecipientDecryptsIt() throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        User b = login(server, bob);
        User a = login(server, ann);

        ThreadMessage sent = send(a, b, "Meet at noon");

        JsonObject stored = server.messages.get(sent.getMessageId());
        String onServer = stored.get("EncryptedTextContent").getAsString();
        // The stored ciphertext must not contain a word from the plain text.
        assertFalse(onServer.contains("noon"));
        assertEquals(1, stored.getAsJsonObject("ConversationKeys").size());
        assertNotNull(ThreadSender.INSTANCE.findThread(sent.getThreadId()));

        // Signing the recipient in again refreshes the store from the server; the thread is then
        // the only one, hence index 0.
        login(server, bob);
        Thread thread = ThreadSender.INSTANCE.getThreads().get(0);
        ThreadMessage received = thread.getNextUnreadMessage();
        assertEquals(sent.getMessageId(), received.getMessageId());
        assertEquals("Meet at noon", Crypto.decryptTextContent(received));
        // signed out, this device has no key pair: no text, and no crash
        App.session.logout();
        // After logout the same message decrypts to null instead of throwing.
        assertNull(Crypto.decryptTextContent(received));
    }

    @Test
    public void anInstallationWithNoKeyYetIsLeftOutOfTheEncryption() throws Exception {
        ApiServer server = Net.server();
        User b = login(server, server.createUser("Bob", "Ray", "bob@example.com", null, "secret1"));
        User a = login(server, server.createUser("Ann", "Lee", "ann@example.com", null, "secret1"));
        Thread thread = ThreadSender.INSTANCE.findThread(send(a, b, "Meet at noon").getThreadId());
        // Reads the recipient's installations from the local database, adds one with no key, and
        // writes the list back.
        InstallationQuery stored = new InstallationQuery(Database.getInstance(), b.userId);
        List<Installation> installations = new ArrayList<>(stored.fetch());
        Installation keyless = new Installation();
        keyless.userId = b.userId;
        installations.add(keyless);
        stored.store(installations);

        // The keyless installation adds no recipient, so the count stays at 1.
        assertEquals(1, Crypto.encryptForThread(thread).recipients.size());
    }

    @Test
    public void aToastPostedOnTheBusIsShown() {
        // The assertions follow without idling the looper, so the toast must be shown while the
        // post is delivered.
        Events.bus.post(new ToastMessage(R.string.conversation_list_empty, Toast.LENGTH_LONG, Gravity.CENTER));
        assertEquals(App.instance.getString(R.string.conversation_list_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }
}
