package app.core;

import android.content.DialogInterface;

import cm.confide.android.activities.SignupActivity;

/**
 * The email-typo dialog was cancelled: the form can be sent again.
 */
public class TypoDismissListener implements DialogInterface.OnCancelListener {
    private final SignupActivity activity;

    public TypoDismissListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.mSignupButton.setEnabled(true);
    }
}
