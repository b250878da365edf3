/*
 * Starts PreviewMessageActivity with a message text and an attachment key and checks the preview
 * fragment. The text and the full-size picture are shown, reply and next are hidden, and the
 * window is secure. An attachment key with nothing behind it ends the activity at once.
 */
package cm.confide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;

import app.core.Attachments;
import cm.confide.android.model.Attachment;
import cm.confide.android.model.OutgoingPhotoAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The older preview screen, started as the compose screen's preview item starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewMessageActivityTest {
    @Test
    public void showsTheTextAndTheAttachmentWithoutReplyOrNext() {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // keyOf registers the attachment and gives the int that goes into the intent; the activity
        // looks the attachment up again by that key.
        int key = Attachments.keyOf(new OutgoingPhotoAttachment(bitmap, Attachment.Type.PHOTO));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewMessageActivity.class)
                .putExtra("MESSAGE_EXTRA", "See you at six").putExtra("ATTACHMENT_EXTRA", key);
        PreviewMessageActivity activity = Robolectric.buildActivity(PreviewMessageActivity.class, intent).setup().get();

        ViewMessageFragment fragment = (ViewMessageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PREVIEW_MESSAGE_FRAGMENT_TAG");
        assertEquals("See you at six", fragment.mTextView.getText().toString());
        assertEquals(View.VISIBLE, fragment.mImageLayout.getVisibility());
        // The shown bitmap keeps its 120 by 80 size.
        Bitmap shown = ((BitmapDrawable) fragment.mImageView.getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        assertEquals(80, shown.getHeight());
        assertEquals(View.GONE, fragment.mButtonReply.getVisibility());
        assertEquals(View.GONE, fragment.mButtonNext.getVisibility());
        // FLAG_SECURE keeps the preview out of screenshots and non-secure displays.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void aMissingAttachmentEndsThePreview() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewMessageActivity.class)
                .putExtra("MESSAGE_EXTRA", "Hi").putExtra("ATTACHMENT_EXTRA", -1);
        PreviewMessageActivity activity = Robolectric.buildActivity(PreviewMessageActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
