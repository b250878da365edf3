package app.core;

import android.content.DialogInterface;

import cm.confide.android.activities.SignupActivity;

/**
 * "Sign up now" in the full-name prompt: goes on with the short name.
 */
public class SignupNowListener implements DialogInterface.OnClickListener {
    private final SignupActivity activity;

    public SignupNowListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SignupActivity.startValidation(activity);
    }
}
