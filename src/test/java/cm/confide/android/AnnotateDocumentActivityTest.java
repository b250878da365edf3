/*
 * Starts the document annotate activity with a URI and a soft-fail flag and checks what it
 * returns. An accepted picture comes back as the key of a document attachment, and reject cancels.
 * A picture over the size limit is handed back for a retry, and with soft failing off the same
 * picture is accepted. The picture helper is also used by AttachmentsTest.
 */
package cm.confide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.Attachments;
import cm.confide.android.model.Attachment;
import cm.confide.android.model.OutgoingPhotoAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The older annotate screen, started as the compose screen starts it for a picked document. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotateDocumentActivityTest {

    /**
     * Writes a solid-colour PNG of the given size to a temp file in the cache directory and
     * returns its file URI, so tests can compare the dimensions that come out.
     */
    public static Uri picture(int width, int height) throws IOException {
        File file = File.createTempFile("document", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Loading runs in the background, so the main looper is pumped every 10 ms for up to 300
     * rounds, about 3 seconds, until accept is enabled or the activity is finishing; on time-out
     * the activity is returned as it is and the callers' asserts fail.
     */
    private static AnnotateDocumentActivity start(Uri uri, boolean allowSoftFail) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnotateDocumentActivity.class)
                .putExtra("URI_EXTRA", uri).putExtra("ALLOW_SOFT_FAIL_EXTRA", allowSoftFail);
        AnnotateDocumentActivity activity = Robolectric.buildActivity(AnnotateDocumentActivity.class, intent).setup().get();
        for (int i = 0; i < 300 && !activity.mAcceptButton.isEnabled() && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void acceptedDocumentReturnsItsAttachment() throws Exception {
        AnnotateDocumentActivity activity = start(picture(300, 400), true);
        assertTrue(activity.mAcceptButton.isEnabled());
        activity.mAcceptButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries an attachment key, looked up again through Attachments; 0 is used if
        // the extra is missing.
        Attachment attachment = Attachments.attachmentForKey(shadow.getResultIntent().getIntExtra("RESULT_ATTACHMENT_EXTRA", 0));
        assertTrue(attachment instanceof OutgoingPhotoAttachment);
        assertEquals(Attachment.Type.DOCUMENT, attachment.type);
        // A height of 400 shows the 300 by 400 document kept its size.
        assertEquals(400, attachment.getBitmap().getHeight());
        assertTrue(attachment.getBytesForUpload().length > 0);
    }

    @Test
    public void rejectCancelsAndAnOversizedDocumentComesBackForARetry() throws Exception {
        AnnotateDocumentActivity activity = start(picture(100, 100), true);
        activity.mRejectButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // Twice MAX_SIDE on one side is over the limit; with soft failing allowed the activity
        // finishes at once with result code 2 and the same URI flagged for a forced retry.
        Uri big = picture(Attachments.MAX_SIDE * 2, 100);
        activity = start(big, true);
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(big, result.getData());
        assertTrue(result.getBooleanExtra("RESULT_FORCE_RETRY_EXTRA", false));

        // the retry without soft failing scales the document down
        activity = start(big, false);
        assertTrue(activity.mAcceptButton.isEnabled());
    }
}
