/*
 * Binds the image view, spinner and accept and reject buttons of AnnotateDocumentActivity from the
 * source view, and routes the two button clicks to the activity's accept and reject methods.
 */
package cm.confide.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import common.ViewInjection;
import lib.ZoomableImageView;

public class AnnotateDocumentActivity$$ViewInjector<T extends AnnotateDocumentActivity> implements ViewInjection.Injector<T>
{
    @Override
    public final void inject(ViewInjection.Finder finder, Object target, KeyEvent.Callback source)
    {
        // The fields it assigns have no access modifier, so this class can set them directly
        // because it is in the same package.
        AnnotateDocumentActivity activity = (AnnotateDocumentActivity) target;
        activity.mImageView = ((ZoomableImageView) finder.findRequiredView(source, R.id.image_view, "field 'mImageView'"));
        activity.mSpinner = ((ProgressBar) finder.findRequiredView(source, R.id.spinner, "field 'mSpinner'"));
        // The view is kept as a plain View for the listener and cast to ImageButton for the field,
        // so a view of any other type throws ClassCastException.
        View acceptView = finder.findRequiredView(source, R.id.accept_button, "field 'mAcceptButton' and method 'accept'");
        activity.mAcceptButton = ((ImageButton) acceptView);
        acceptView.setOnClickListener(ViewInjection.click(activity::accept));
        View rejectView = finder.findRequiredView(source, R.id.reject_button, "field 'mRejectButton' and method 'reject'");
        activity.mRejectButton = ((ImageButton) rejectView);
        rejectView.setOnClickListener(ViewInjection.click(activity::reject));
    }
}
