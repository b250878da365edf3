/*
 * Re-enables the signup button when the email-typo dialog is cancelled, so the user can edit and
 * submit again.
 */
package common;

import android.content.DialogInterface;

import cm.confide.android.SignupActivity;

/** The typo dialog's Cancel: back to the form. */
public class EmailSuggestionCancelListener implements DialogInterface.OnClickListener {
    private final SignupActivity activity;

    public EmailSuggestionCancelListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button is read straight from the activity's field.
        activity.mSignupButton.setEnabled(true);
    }
}
