package app.core;

import android.content.DialogInterface;

import cm.confide.android.activities.SignupActivity;

/**
 * "OK" in the email-typo dialog: on to the confirmation with the address picked.
 */
public class TypoOkListener implements DialogInterface.OnClickListener {
    private final SignupActivity activity;

    public TypoOkListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SignupActivity.startConfirmation(activity);
    }
}
