/*
 * Robolectric tests, with native graphics so bitmaps really encode and decode, of the Attachments
 * helpers and the attachment models. A picked image becomes a photo with full-size upload bytes,
 * and a file that is not a picture is refused. A video's duration is checked against the plan, and
 * a free user who runs out of attachments is sent to the subscription screen. Recorded audio reads
 * back byte for byte through its file and its data source.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import app.Analytics;
import cm.confide.android.App;
import cm.confide.android.activities.settings.SubscriptionActivity;
import cm.confide.android.model.Attachment;
import cm.confide.android.model.AudioAttachment;
import cm.confide.android.model.OutgoingPhotoAttachment;
import cm.confide.android.model.VideoAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsTest {
    /**
     * Resolver of the Robolectric application, used to read the MIME type and content of the file
     * URIs the tests create.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void pickedImageBecomesPhotoWithUploadBytes() throws Exception {
        // Borrows the annotate test's helper: a 640 by 480 solid-colour PNG written to the cache
        // directory and returned as a file URI.
        Uri uri = cm.confide.android.AnnotateDocumentActivityTest.picture(640, 480);
        assertTrue(Attachments.isImageMime(Attachments.typeOf(resolver, uri)));
        OutgoingPhotoAttachment photo = Attachments.loadFromUri(resolver, uri);
        assertEquals(Attachment.Type.PHOTO, photo.type);
        // The upload bytes are decoded again to show the photo is sent at its 640 by 480 size.
        byte[] upload = photo.getBytesForUpload();
        Bitmap sent = BitmapFactory.decodeByteArray(upload, 0, upload.length);
        assertEquals(640, sent.getWidth());
        assertEquals(480, sent.getHeight());
        // the compose screen hands it on (to the preview) by its key
        assertTrue(Attachments.attachmentForKey(Attachments.keyOf(photo)) == photo);
    }

    @Test
    public void unreadableFileIsAnInvalidFormat() throws IOException {
        // A real file from Attachments' own photo-file factory, filled with text so decoding it as
        // an image fails; any normal return from fromFile reaches fail().
        File file = Attachments.createPhotoFile(RuntimeEnvironment.getApplication());
        Files.write("not a picture".getBytes(), file);
        try {
            Attachments.fromFile(file);
            fail();
        } catch (Attachments.InvalidFormatException expected) {
        }
    }

    @Test
    public void videoOverThePlanLimitFailsAndAShortOneKeepsItsLengthAndFrame() throws Exception {
        android.app.Application context = RuntimeEnvironment.getApplication();
        File file = Attachments.createVideoFile(context);
        Files.write(new byte[1000], file);
        Uri uri = Uri.fromFile(file);
        // The shadow retriever answers by data source, so the metadata is registered for the same
        // URI that loadVideo is given; 120000 ms is two minutes.
        DataSource source = DataSource.toDataSource(context, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        try {
            // loadVideo returns a future, so the duration error comes out of get() wrapped in
            // ExecutionException, with the rejected length kept on the DurationException.
            Attachments.loadVideo(context, uri, false).get();
            fail();
        } catch (ExecutionException e) {
            assertEquals(120000, ((Attachments.DurationException) e.getCause()).duration);
        }

        // Registering the key again replaces the duration with 30000 ms, which passes, and the 16
        // by 9 frame at time 0 becomes the video's thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(source, 0, frame);
        VideoAttachment video = (VideoAttachment) Attachments.loadVideo(context, uri, false).get();
        assertEquals(Attachment.Type.VIDEO, video.type);
        assertEquals(30000, video.durationMs);
        // The upload is the 1000 bytes written to the file, unchanged in length.
        assertEquals(1000, video.getBytesForUpload().length);
        assertEquals(16, video.thumbnail.getWidth());
    }

    @Test
    public void unpaidUserPastTheFreeCountGoesToThePaywall() {
        // With this preference set, isAttachmentPlan is true, the case in which uses are counted
        // against the plan's free allowance.
        App.getPreferences().edit().putBoolean("unlimitedAttachmentsEnabled", true).commit();
        assertTrue(SoundResolver.isAttachmentPlan());
        int free = Plans.plan.limits.freeAttachments;
        // Each tracked use lowers the remaining count by one: with an allowance of 3 it reads 3,
        // 2, 1 before the uses and 0 after them.
        for (int i = 0; i < free; i++) {
            assertEquals(free - i, SoundResolver.freeAttachmentsRemaining());
            SoundResolver.trackAttachmentUse(RuntimeEnvironment.getApplication());
        }
        assertEquals(0, SoundResolver.freeAttachmentsRemaining());
        assertFalse(App.entitlements.isPremium());

        // With nothing left and no premium, the attachment paywall intent targets
        // SubscriptionActivity and carries the attachment screen as its analytics override.
        Intent intent = SubscribeIntents.intentFor(RuntimeEnvironment.getApplication(), Paywall.Source.ATTACHMENT, Subscription.Entry.FEATURE);
        assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Analytics.Screen.ATTACHMENT, intent.getSerializableExtra("OVERRIDE_SCREEN_EXTRA"));
    }

    @Test
    public void recordingBytesRoundTripThroughAudioAttachment() throws IOException {
        byte[] recording = new byte[5000];
        // A repeating byte pattern, so a misplaced or skipped byte changes the comparison.
        for (int i = 0; i < recording.length; i++) recording[i] = (byte) (i * 31);
        AudioAttachment audio = new AudioAttachment(recording);
        assertArrayEquals(recording, audio.getBytesForUpload());
        assertArrayEquals(recording, Files.toByteArray(audio.getTempFile()));

        AudioAttachment.AudioDataSource source = audio.getDataSource();
        byte[] read = new byte[recording.length];
        // Two reads of at most 4096 bytes must together cover all 5000, for example 4096 then 904
        // from offset 4096; a read starting at the end returns -1.
        int n = source.readAt(0, read, 0, 4096);
        n += source.readAt(n, read, n, 4096);
        assertEquals(recording.length, n);
        assertArrayEquals(recording, read);
        assertEquals(-1, source.readAt(recording.length, read, 0, 10));
    }
}
