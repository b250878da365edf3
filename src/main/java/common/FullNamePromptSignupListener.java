package common;

import android.content.DialogInterface;

import cm.confide.android.SignupActivity;

/** "Use your full name": sign up now with the names as they are. */
public class FullNamePromptSignupListener implements DialogInterface.OnClickListener {
    private final SignupActivity activity;

    public FullNamePromptSignupListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SignupActivity.startSignup(activity);
    }
}
