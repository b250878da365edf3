package cm.confide.android;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cm.confide.android.model.Attachment;

import java.io.IOException;

import app.core.Attachments;
import app.core.BaseActivity;
import lib.BitmapEncoder;

/**
 * Shows a message and optional attachment through ViewMessageFragment, with the reply and next
 * buttons hidden. The window is marked FLAG_SECURE, which blocks screenshots and hides the content
 * in the recent-apps view.
 */
public class PreviewMessageActivity extends BaseActivity
{
    // ----------------------------
    // Member data
    private ViewMessageFragment messageFragment;

    // ----------------------------
    // Activity lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Mark as secure
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Check if we're just starting up
        if (savedInstanceState == null) {
            // Caller must provide a message for us to display
            String message = getIntent().getStringExtra("MESSAGE_EXTRA");

            // Handle possible attachment
            byte[] attachBytes = null;
            // The attachment is passed as an int key into Attachments rather than as image
            // data.
            if (getIntent().hasExtra("ATTACHMENT_EXTRA")) {
                // An extra of another type reads as 0 here.
                Attachment attach = Attachments.attachmentForKey(getIntent().getIntExtra("ATTACHMENT_EXTRA", 0));
                if (attach != null) {
                    try {
                        // finish() does not stop this method. The fragment below is still created
                        // and added, with attachBytes left null.
                        attachBytes = BitmapEncoder.encode(attach.getBitmap());
                    } catch (IOException ex) {
                        // The bitmap can't be read, so the preview can't continue
                        finish();
                    }
                } else {
                    // The attachment is missing, so the preview can't continue
                    finish();
                }
            }

            // Create an instance of ViewMessageFragment, passing the message and attachment
            messageFragment = ViewMessageFragment.newInstance(message, attachBytes, null, null);

            // Add the fragment to the content view
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, messageFragment, "PREVIEW_MESSAGE_FRAGMENT_TAG")
                    .commit();
        } else {
            // Find existing fragment so we can receive touches when appropriate
            messageFragment = (ViewMessageFragment) getSupportFragmentManager().findFragmentByTag("PREVIEW_MESSAGE_FRAGMENT_TAG");
        }
    }

    /**
     * Runs on every resume, including after recreation when the fragment was found by tag, so
     * typing restarts and the buttons are hidden again each time.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Instantly start the typing animation
        messageFragment.startTyping();

        // Hide the 'Reply'/'Next' button(s)
        messageFragment.mButtonReply.setVisibility(View.GONE);
        // Both buttons are hidden on each resume because this screen is only a preview.
        messageFragment.mButtonNext.setVisibility(View.GONE);
    }

    // ----------------------------
    // Touch event overrides

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Let the fragment handle touches first
        if (messageFragment.handleTouch(ev))
            return true;

        // Invoke the default behavior
        return super.dispatchTouchEvent(ev);
    }
}
