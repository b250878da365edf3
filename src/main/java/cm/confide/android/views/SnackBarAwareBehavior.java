package cm.confide.android.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The (Context, AttributeSet) constructor lets this behavior be named in layout XML.
 */
public class SnackBarAwareBehavior extends CoordinatorLayout.Behavior {
    public SnackBarAwareBehavior(Context context, AttributeSet attrs) {}

    @Override
    public final boolean a_(View v) {
        // Returns true only for snackbar views.
        return v instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The child must be a FrameLayout or this cast throws.
        FrameLayout coordinatorLayout = (FrameLayout) child;
        // Lifts the child by the visible snackbar height and never pushes it down. A 48px snackbar
        // at translation 0 gives -48.
        coordinatorLayout.setTranslationY(
            Math.min(0, dependency.getTranslationY() - dependency.getHeight()));

        return true;
    }
}
