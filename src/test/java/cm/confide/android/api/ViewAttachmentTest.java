/*
 * Sends an attachment from one user to another through ThreadSender, signs in as the recipient and
 * opens the thread in a message screen to check what it shows. The new screen is checked through
 * its ViewMessageFragment.Content view model, whose attachment must be the incoming type with the
 * sent bytes. The old screen is checked through the bitmap in its fragment's image view. aSendsB
 * returns the thread id each screen takes as THREAD_ID_EXTRA, and the controller field lets the
 * After method tear down whichever screen a test built.
 */
package cm.confide.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import app.core.ThreadSender;

import cm.confide.android.App;
import cm.confide.android.activities.messaging.ViewMessageActivity;
import cm.confide.android.fragments.messaging.ViewMessageFragment;
import cm.confide.android.model.Attachment;
import cm.confide.android.model.IncomingPhotoAttachment;
import cm.confide.android.model.IncomingStickerAttachment;
import cm.confide.android.model.OutgoingPhotoAttachment;
import cm.confide.android.model.OutgoingStickerAttachment;
import cm.confide.android.model.Thread;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.User;

import core.LocalFiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

/** A sends B a photo (or a sticker); B's message screens download, decrypt and show it. */
@RunWith(RobolectricTestRunner.class)
public class ViewAttachmentTest {
    /**
     * Set by each test that builds a screen; it stays null when none was built, which destroy
     * checks.
     */
    private ActivityController<?> controller;

    /** Robolectric keeps the screen alive: destroyed here, its bus subscriber goes too. */
    @After
    public void destroy() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A 60x80 PNG, as ImageIO writes it (Robolectric's own bitmaps don't encode for real). */
    static byte[] photo() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 60 by 80 RGB image; only its size and encoded bytes matter.
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A sends B the attachment through the thread store; B is signed in after; its thread id. */
    static String aSendsB(Attachment<?> attachment) throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        // The recipient logs in first so its device key is registered; the sender logs in second
        // and sends.
        User b = ThreadSenderTest.login(server, bob);
        User a = ThreadSenderTest.login(server, ann);
        Thread thread = ThreadSender.INSTANCE.findOrCreate(Arrays.asList(a.toParticipant(), b.toParticipant()),
                Collections.emptyList());
        Net.Answer<ThreadMessage> sent = new Net.Answer<>();
        ThreadSender.INSTANCE.send(null, thread, new ThreadMessage("Look"),
                ThreadSender.INSTANCE.withAttachment(ThreadSender.INSTANCE.newParams(), attachment), sent);
        assertNull(sent.await().error);
        // Signing the recipient in again leaves the device signed in as the recipient, ready to
        // open the thread.
        ThreadSenderTest.login(server, bob);
        return sent.data.getThreadId();
    }

    static Attachment<?> photoAttachment(byte[] png) {
        // The bitmap given to the constructor is not what gets uploaded: the override returns the
        // PNG bytes directly, so they can be compared byte for byte after download.
        return new OutgoingPhotoAttachment(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888), Attachment.Type.PHOTO) {
            @Override
            public byte[] getBytesForUpload() {
                return png;
            }
        };
    }

    private Attachment<?> openInNewScreen(String threadId) {
        Intent intent = new Intent().setClassName(App.instance, ViewMessageActivity.class.getName())
                .putExtra("THREAD_ID_EXTRA", threadId);
        // setup runs the activity through its lifecycle up to resumed and visible; the controller
        // is kept so the After method can destroy it.
        controller = Robolectric.buildActivity(ViewMessageActivity.class, intent).setup();
        ViewMessageActivity activity = (ViewMessageActivity) controller.get();
        // Idling the main looper runs the work queued during setup before the view model is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A ViewModelProvider on the same activity returns the view model instance the screen
        // already holds.
        return new ViewModelProvider(activity).get(ViewMessageFragment.Content.class).attachment;
    }

    @Test
    public void aPhotoOpensDecryptedInTheNewScreen() throws Exception {
        byte[] png = photo();
        Attachment<?> shown = openInNewScreen(aSendsB(photoAttachment(png)));
        assertTrue(shown instanceof IncomingPhotoAttachment);
        // The shown bytes equal the uploaded PNG, so the round trip through upload, encryption and
        // download left them unchanged.
        assertArrayEquals(png, (byte[]) shown.getData());
    }

    @Test
    public void aStickerSentByNameOpensAsItsStickerInTheNewScreen() throws Exception {
        // Only the sticker name is sent; the expected bytes are read from the local sticker file
        // for that name.
        Attachment<?> shown = openInNewScreen(aSendsB(new OutgoingStickerAttachment("smile")));
        assertTrue(shown instanceof IncomingStickerAttachment);
        assertEquals(Attachment.Type.STICKER, shown.getType());
        assertArrayEquals(LocalFiles.read(App.instance, LocalFiles.forSticker(App.instance, "smile")), (byte[]) shown.getData());
    }

    @Test
    public void aPhotoOpensDecryptedInTheOldScreen() throws Exception {
        String threadId = aSendsB(photoAttachment(photo()));
        // The old screen is the ViewMessageActivity in the app's root package, written in full to
        // tell it apart from the imported one.
        Intent intent = new Intent(App.instance, cm.confide.android.ViewMessageActivity.class).putExtra("THREAD_ID_EXTRA", threadId);
        controller = Robolectric.buildActivity(cm.confide.android.ViewMessageActivity.class, intent).setup();
        cm.confide.android.ViewMessageActivity activity = (cm.confide.android.ViewMessageActivity) controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap is read from the image view of the old screen's fragment; its 60 by 80 size
        // matches the photo that was sent.
        Bitmap shown = ((BitmapDrawable) cm.confide.android.ViewMessageActivity.getFragment(activity).mImageView.getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(80, shown.getHeight());
    }
}
