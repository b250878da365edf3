package common;

import android.content.DialogInterface;

import cm.confide.android.SignupActivity;

/** The typo dialog's OK: signing up goes on with the chosen address. */
public class EmailSuggestionConfirmListener implements DialogInterface.OnClickListener {
    private final SignupActivity activity;

    public EmailSuggestionConfirmListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SignupActivity.startFullNameCheck(activity);
    }
}
