package common;

import cm.confide.android.SignupActivity;

/** Done on the password field signs up. */
public class SignupPasswordDoneAction implements Runnable {
    private final SignupActivity activity;

    public SignupPasswordDoneAction(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.signup();
    }
}
