package lib;

import com.google.common.util.concurrent.FutureCallback;

import cm.confide.android.AnnotateDocumentActivity;
import cm.confide.android.model.Attachment;

/**
 * Hands a loaded document to the annotate screen (on its UI thread); a document that can't be
 * loaded sends the caller its URI back.
 */
public class AttachmentLoadCallback implements FutureCallback<Attachment> {
    private final AnnotateDocumentActivity activity;

    public AttachmentLoadCallback(AnnotateDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Attachment attachment) {
        AnnotateDocumentActivity.showAttachment(activity, AnnotateDocumentActivity.setAttachment(activity, attachment));
    }

    @Override
    public void onFailure(Throwable t) {
        activity.returnUri();
    }
}
