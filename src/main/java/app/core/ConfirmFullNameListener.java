package app.core;

import android.content.DialogInterface;

import cm.confide.android.activities.SignupActivity;

/**
 * "OK" in the full-name prompt: back to the form, at the name that is too short.
 */
public class ConfirmFullNameListener implements DialogInterface.OnClickListener {
    private final SignupActivity activity;
    private final int firstNameLength;

    public ConfirmFullNameListener(SignupActivity activity, int firstNameLength) {
        this.activity = activity;
        this.firstNameLength = firstNameLength;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.mSignupButton.setEnabled(true);
        if (firstNameLength < 2) {
            activity.mFirstNameText.requestFocus();
        } else {
            activity.mLastNameText.requestFocus();
        }
    }
}
