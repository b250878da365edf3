package cm.confide.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.core.Attachments;
import app.core.ThreadSender;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

/** A picked photo sent with a message reaches the server encrypted and the recipient decrypts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentRoundTripTest {
    @Test
    public void photoReachesTheServerEncryptedAndComesBack() throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        User b = ThreadSenderTest.login(server, bob);
        User a = ThreadSenderTest.login(server, ann);

        OutgoingPhotoAttachment photo = Attachments.loadFromUri(RuntimeEnvironment.getApplication().getContentResolver(),
                cm.confide.android.AnnotateDocumentActivityTest.picture(320, 240));
        Thread thread = ThreadSender.INSTANCE.findOrCreate(Arrays.asList(a.toParticipant(), b.toParticipant()),
                Collections.<Group>emptyList());
        Net.Answer<ThreadMessage> sent = new Net.Answer<>();
        ThreadSender.INSTANCE.send(null, thread, new ThreadMessage("Look"),
                ThreadSender.INSTANCE.withAttachment(ThreadSender.INSTANCE.newParams(), photo), sent);
        assertNull(sent.await().error);

        assertEquals(1, server.attachments.size());
        byte[] onServer = server.attachments.values().iterator().next();
        assertFalse(Arrays.equals(photo.getBytesForUpload(), onServer));

        ThreadSenderTest.login(server, bob);
        ThreadMessage received = ThreadSender.INSTANCE.getThreads().get(0).getNextUnreadMessage();
        byte[] plain = Crypto.decryptWithMessageKeys(ThreadSender.INSTANCE.loadAttachment(received.attachmentPath), received);
        Bitmap shown = BitmapFactory.decodeByteArray(plain, 0, plain.length);
        assertEquals(320, shown.getWidth());
        assertEquals(240, shown.getHeight());
    }
}
