package app.core;

import cm.confide.android.activities.messaging.ComposeActivity;
import cm.confide.android.model.Attachment;

/**
 * Puts a loaded attachment on the compose screen (run on its UI thread).
 */
public class AttachmentRunnable implements Runnable {
    private final ComposeActivity activity;
    private final Attachment attachment;

    public AttachmentRunnable(ComposeActivity activity, Attachment attachment) {
        this.activity = activity;
        this.attachment = attachment;
    }

    @Override
    public void run() {
        ComposeActivity.replaceAttachmentFromUi(activity, attachment);
    }
}
