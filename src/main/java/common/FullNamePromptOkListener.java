/*
 * On the full-name prompt's OK, focuses one name field and re-enables signup for another try.
 */
package common;

import android.content.DialogInterface;

import cm.confide.android.SignupActivity;

/** "Use your full name": OK goes back to the short name's field. */
public class FullNamePromptOkListener implements DialogInterface.OnClickListener {
    private final SignupActivity activity;
    /**
     * The first name's length when prompted: below 2, for example 1 for "J", focuses the first
     * name; otherwise the last name gets focus.
     */
    private final int firstNameLength;

    public FullNamePromptOkListener(SignupActivity activity, int firstNameLength) {
        this.activity = activity;
        this.firstNameLength = firstNameLength;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        (firstNameLength < 2 ? activity.mFirstNameText : activity.mLastNameText).requestFocus();
        activity.mSignupButton.setEnabled(true);
    }
}
