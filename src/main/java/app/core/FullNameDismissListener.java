package app.core;

import android.content.DialogInterface;

import cm.confide.android.activities.SignupActivity;

/**
 * The full-name prompt was cancelled: the form can be sent again.
 */
public class FullNameDismissListener implements DialogInterface.OnCancelListener {
    private final SignupActivity activity;

    public FullNameDismissListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.mSignupButton.setEnabled(true);
    }
}
