package common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import cm.confide.android.SignupActivity;

/** At the end of its fade the progress view stays shown only while signing up. */
public class SignupStatusAnimatorListener extends AnimatorListenerAdapter {
    private final SignupActivity activity;
    private final boolean show;

    public SignupStatusAnimatorListener(SignupActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.mSignupStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
