package cm.confide.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import cm.confide.android.model.Attachment;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import app.core.Attachments;
import app.core.BaseActivity;
import common.ClickHandler;
import common.InjectedView;
import common.ViewInjection;
import lib.AttachmentLoadCallback;
import lib.BitmapEncoder;
import lib.ZoomableImageView;

/**
 * Shows the image named by the URI_EXTRA intent extra. Accepting returns an Attachments id
 * with RESULT_OK and rejecting returns RESULT_CANCELED. When the image cannot be encoded, the
 * original URI comes back with result code 2.
 */
public class AnnotateDocumentActivity extends BaseActivity {
    private final String attachmentCacheKey = "ATTACHMENT_CACHE_INSTANCE_STATE";
    private Attachment attachment;
    private ListenableFuture<Attachment> pendingAttachment;

    @InjectedView
    ZoomableImageView mImageView;
    @InjectedView
    ImageButton mAcceptButton;
    @InjectedView
    ImageButton mRejectButton;
    @InjectedView
    ProgressBar mSpinner;

    /**
     * Stores the attachment and returns the same object. accept() does nothing until this field is
     * non-null.
     */
    public static Attachment setAttachment(AnnotateDocumentActivity activity, Attachment attachment) {
        activity.attachment = attachment;
        return attachment;
    }

    public static void showAttachment(AnnotateDocumentActivity activity, Attachment attachment) {
        activity.displayAttachment(attachment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_annotate_document);
        // inject views
        ViewInjection.inject(this);

        // A caller that omits URI_EXTRA gets an exception before any view state is touched.
        if (!getIntent().hasExtra("URI_EXTRA")) {
            throw new IllegalArgumentException();
        }

        // hide the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // disable accept button until we have a document to annotate
        mAcceptButton.setEnabled(false);

        // handle restoring saved state
        if (savedInstanceState != null && savedInstanceState.containsKey(attachmentCacheKey)) {
            // The bundle holds only an Attachments id, never the attachment itself.
            int attachmentCacheId = savedInstanceState.getInt(attachmentCacheKey);
            attachment = Attachments.attachmentForKey(attachmentCacheId);
            displayAttachment(attachment);
        } else {
            // get the image file URI from the calling activity
            Uri imageUri = getIntent().getExtras().getParcelable("URI_EXTRA");
            // load the attachment from the URI
            if (imageUri != null) {
                // With a null URI nothing is loaded, so the spinner stays up and accept stays
                // disabled.
                pendingAttachment = Attachments.load(this, imageUri, getIntent().getBooleanExtra("ALLOW_SOFT_FAIL_EXTRA", false));
                Futures.addCallback(pendingAttachment, new AttachmentLoadCallback(this), ContextCompat.getMainExecutor(this));
            }
        }
    }

    private void displayAttachment(Attachment attachment) {
        // display document
        byte[] data = null;
        try {
            // An encoding failure is handled like a user reject and finishes with RESULT_CANCELED.
            data = BitmapEncoder.encode(attachment.getBitmap());
        } catch (final IOException e) {
            reject();
            return;
        }
        if (data != null) {
            mImageView.setZoomEnabled(false);
            mImageView.setImageData(data, null, false);

            mSpinner.setVisibility(View.GONE);
            mAcceptButton.setEnabled(true);
        } else {
            // When no data comes back and no exception is thrown, the caller gets its own URI back
            // with result code 2.
            returnUri();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Waits for a pending load so its result can be saved. Interruption and load failure are
        // swallowed, and nothing is saved while attachment is still null.
        if (pendingAttachment != null && !pendingAttachment.isDone()) {
            try {
                pendingAttachment.get();
            } catch (final InterruptedException e) {
            } catch (final ExecutionException e) {
            }
        }
        if (attachment != null) {
            outState.putInt(attachmentCacheKey, Attachments.keyOf(attachment));
        }
        super.onSaveInstanceState(outState);
    }

    @ClickHandler
    public void accept() {
        if (attachment != null) {
            Intent resultIntent = new Intent();
            // The result carries a cache id, so the caller must look the attachment up in
            // Attachments.
            resultIntent.putExtra("RESULT_ATTACHMENT_EXTRA", Attachments.keyOf(attachment));
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    public final void returnUri() {
        Intent intent = new Intent();
        intent.setData(getIntent().getExtras().getParcelable("URI_EXTRA"));
        // A load that was allowed to fail softly may be retried without that allowance.
        intent.putExtra("RESULT_FORCE_RETRY_EXTRA", getIntent().getBooleanExtra("ALLOW_SOFT_FAIL_EXTRA", false));
        // Result code 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
        // tell this case apart.
        setResult(2, intent);
        finish();
    }

    @ClickHandler
    public void reject() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
