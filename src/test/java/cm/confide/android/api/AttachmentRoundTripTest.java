/*
 * An end-to-end check of photo attachments. Two accounts sign in, one sends a message carrying a
 * 320×240 bitmap through ThreadSender, and the test checks that the bytes the server stores differ
 * from the upload bytes. It then signs in as the recipient, downloads the attachment and decrypts
 * it with the message's keys, expecting the original bytes.
 */
package cm.confide.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import app.core.ThreadSender;

import cm.confide.android.model.Attachment;
import cm.confide.android.model.Group;
import cm.confide.android.model.OutgoingPhotoAttachment;
import cm.confide.android.model.Thread;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.User;
import cm.confide.android.util.Crypto;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** A photo sent with a message reaches the server encrypted and the recipient decrypts it. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentRoundTripTest {
    @Test
    public void photoReachesTheServerEncryptedAndComesBack() throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        // The recipient signs in first so his device key is registered before the sender encrypts.
        // The sender signs in last and becomes the current user.
        User b = ThreadSenderTest.login(server, bob);
        User a = ThreadSenderTest.login(server, ann);

        OutgoingPhotoAttachment photo = new OutgoingPhotoAttachment(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888),
                Attachment.Type.PHOTO);
        Thread thread = ThreadSender.INSTANCE.findOrCreate(Arrays.asList(a.toParticipant(), b.toParticipant()),
                Collections.<Group>emptyList());
        Net.Answer<ThreadMessage> sent = new Net.Answer<>();
        ThreadSender.INSTANCE.send(null, thread, new ThreadMessage("Look"),
                ThreadSender.INSTANCE.withAttachment(ThreadSender.INSTANCE.newParams(), photo), sent);
        // A null error means the upload and the message send both succeeded.
        assertNull(sent.await().error);

        // Exactly one attachment is stored, so it is the photo.
        assertEquals(1, server.attachments.size());
        byte[] onServer = server.attachments.values().iterator().next();
        // Stored bytes that differ from the upload bytes show the server holds ciphertext.
        assertFalse(Arrays.equals(photo.getBytesForUpload(), onServer));

        // Signing in again switches the current user to the recipient, who has the unread message.
        ThreadSenderTest.login(server, bob);
        ThreadMessage received = ThreadSender.INSTANCE.getThreads().get(0).getNextUnreadMessage();
        // The stored attachment is decrypted with the keys that came with the received message.
        byte[] plain = Crypto.decryptWithMessageKeys(ThreadSender.INSTANCE.loadAttachment(received.attachmentPath), received);
        assertArrayEquals(photo.getBytesForUpload(), plain);
    }
}
