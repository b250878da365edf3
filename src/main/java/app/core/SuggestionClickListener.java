/*
 * Fills the signup screen's email field from the typo dialog's choice: index 0 writes the
 * suggested address and index 1 the typed one.
 */
package app.core;

import android.content.DialogInterface;

import cm.confide.android.activities.SignupActivity;

/**
 * A pick in the email-typo dialog: item 0 is the suggested address, item 1 the one typed.
 */
public class SuggestionClickListener implements DialogInterface.OnClickListener {
    private final SignupActivity activity;
    private final String suggestedEmail;
    private final String typedEmail;

    public SuggestionClickListener(SignupActivity activity, String suggestedEmail, String typedEmail) {
        this.activity = activity;
        this.suggestedEmail = suggestedEmail;
        this.typedEmail = typedEmail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog buttons report negative indices, which match neither branch, so the field keeps
        // whatever it held.
        if (which == 0) {
            activity.mEmailText.setText(suggestedEmail);
        } else if (which == 1) {
            activity.mEmailText.setText(typedEmail);
        }
    }
}
