/*
 * Wires the buttons of ComposeActivity.AttachmentActions to their views and click handlers, and
 * removes that wiring again in unbind. The constructor finds each button by id under the source
 * view and stores it on the target. For the five buttons that have an action, it also keeps the
 * view in a field so unbind can detach its listener later. unbind clears target first and throws
 * IllegalStateException when target is already null, so it can run successfully only once.
 */
package cm.confide.android.activities.messaging;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cm.confide.android.R;

/**
 * Binds the attachment buttons by id. Each click handler goes through a DebouncingOnClickListener,
 * and a missing view makes the lookups throw.
 */
public class ComposeActivity$AttachmentActions_ViewBinding implements Unbinder {
    /**
     * The bound holder. unbind sets it to null and then treats a null here as proof that the
     * bindings were already cleared.
     */
    public ComposeActivity.AttachmentActions target;

    /**
     * Kept only so unbind can remove the photo button's click listener. The record button is cast
     * and assigned but gets no click handler, so it has no matching view field.
     */
    public View photoButtonView;

    public View videoButtonView;

    public View galleryButtonView;

    public View documentButtonView;

    public View stickerButtonView;

    /**
     * Binds in a fixed order. The record button is only found and cast. Every other button is
     * found, cast to ImageButton, remembered in its field and given a debounced listener that
     * calls the matching action on target. If an id is missing or a view has the wrong type, Utils
     * throws at that point and the buttons after it stay unbound.
     */
    public ComposeActivity$AttachmentActions_ViewBinding(final ComposeActivity.AttachmentActions target, View source) {
        this.target = target;

        View view;
        target.mRecordButton = Utils.findRequiredViewAsType(source, R.id.record_button, "field 'mRecordButton'", ImageButton.class);
        view = Utils.findRequiredView(source, R.id.photo_button, "field 'mPhotoButton' and method 'actionTakePhoto'");
        target.mPhotoButton = Utils.castView(view, R.id.photo_button, "field 'mPhotoButton'", ImageButton.class);
        photoButtonView = view;
        // The anonymous listener captures target, so the holder stays reachable from the view
        // until unbind removes the listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.actionTakePhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.video_button, "field 'mVideoButton' and method 'actionRecordVideo'");
        target.mVideoButton = Utils.castView(view, R.id.video_button, "field 'mVideoButton'", ImageButton.class);
        videoButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.actionRecordVideo();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_button, "field 'mGalleryButton' and method 'actionPickGalleryPhoto'");
        target.mGalleryButton = Utils.castView(view, R.id.gallery_button, "field 'mGalleryButton'", ImageButton.class);
        galleryButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.actionPickGalleryPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.document_button, "field 'mDocumentButton' and method 'actionPickDocument'");
        target.mDocumentButton = Utils.castView(view, R.id.document_button, "field 'mDocumentButton'", ImageButton.class);
        documentButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.actionPickDocument();
            }
        });
        view = Utils.findRequiredView(source, R.id.sticker_button, "field 'mStickerButton' and method 'actionSelectSticker'");
        target.mStickerButton = Utils.castView(view, R.id.sticker_button, "field 'mStickerButton'", ImageButton.class);
        stickerButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.actionSelectSticker();
            }
        });
    }

    @Override
    public void unbind() {
        ComposeActivity.AttachmentActions target = this.target;
        // Copying target into a local before nulling the field lets this guard reject a second
        // unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecordButton = null;
        target.mPhotoButton = null;
        target.mVideoButton = null;
        target.mGalleryButton = null;
        target.mDocumentButton = null;
        target.mStickerButton = null;

        // Each listener is removed before its view reference is dropped, so a later click on a
        // view that is still attached no longer reaches the cleared holder.
        photoButtonView.setOnClickListener(null);
        photoButtonView = null;
        videoButtonView.setOnClickListener(null);
        videoButtonView = null;
        galleryButtonView.setOnClickListener(null);
        galleryButtonView = null;
        documentButtonView.setOnClickListener(null);
        documentButtonView = null;
        stickerButtonView.setOnClickListener(null);
        stickerButtonView = null;
    }
}
