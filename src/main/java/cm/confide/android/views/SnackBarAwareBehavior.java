/*
 * Keeps a FrameLayout child of a CoordinatorLayout clear of a Snackbar by moving the child up as
 * the snackbar slides in.
 */
package cm.confide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class SnackBarAwareBehavior extends CoordinatorLayout.Behavior {
    public SnackBarAwareBehavior(Context context, AttributeSet attrs) {}

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View v) {
        return v instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        FrameLayout childLayout = (FrameLayout) child;
        // Example: a 120px snackbar fully shown (translation 0) lifts the child by 120. Once the
        // snackbar has slid down by 120 or more, the result clamps to 0. The cast fails if the
        // child is not a FrameLayout.
        childLayout.setTranslationY(
            Math.min(0, dependency.getTranslationY() - dependency.getHeight()));

        return true;
    }
}
