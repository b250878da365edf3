package common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import cm.confide.android.SignupActivity;

/** At the end of its fade the form is hidden while signing up and shown otherwise. */
public class SignupFormAnimatorListener extends AnimatorListenerAdapter {
    private final SignupActivity activity;
    private final boolean show;

    public SignupFormAnimatorListener(SignupActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.mSignupFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
