/*
 * On each layout pass, hides the signup logo while the keyboard seems open and shows it again
 * otherwise; layouts without the logo view are skipped.
 */
package common;

import android.view.View;
import android.view.ViewTreeObserver;

import cm.confide.android.SignupActivity;

/** Hides the logo, when the layout has one, while the keyboard takes part of the screen. */
public class SignupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final SignupActivity activity;
    private final View formView;

    public SignupLayoutListener(SignupActivity activity, View formView) {
        this.activity = activity;
        this.formView = formView;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.mLogoChatBubble == null) return;
        View root = formView.getRootView();
        // The keyboard counts as shown when the root view is taller than the form by more than 200
        // dp; at density 2 that means more than 400 pixels.
        boolean keyboardShown = root.getHeight() - formView.getHeight()
                > 200 * root.getResources().getDisplayMetrics().density;
        activity.mLogoChatBubble.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
    }
}
