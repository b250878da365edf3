package app.core;

import android.content.DialogInterface;

import cm.confide.android.activities.SignupActivity;

/**
 * "Cancel" in the email-typo dialog: back to the form, which can be sent again.
 */
public class TypoCancelListener implements DialogInterface.OnClickListener {
    private final SignupActivity activity;

    public TypoCancelListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.mSignupButton.setEnabled(true);
    }
}
