/*
 * Puts the address picked in the email typo dialog into the signup form's email field, so a later
 * confirm carries on with whichever address is there.
 */
package common;

import android.content.DialogInterface;

import cm.confide.android.SignupActivity;

/** The typo dialog's choice: the suggested address (item 0) or the one typed (item 1). */
public class EmailSuggestionChoiceListener implements DialogInterface.OnClickListener {
    private final SignupActivity activity;
    private final String suggestion;
    private final String original;

    public EmailSuggestionChoiceListener(SignupActivity activity, String suggestion, String original) {
        this.activity = activity;
        this.suggestion = suggestion;
        this.original = original;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 writes the suggestion; any other index, not only 1, writes the typed original
        // back.
        activity.mEmailText.setText(which == 0 ? suggestion : original);
    }
}
