package common;

import android.content.DialogInterface;

import cm.confide.android.SignupActivity;

/** The typo dialog cancelled with Back: back to the form. */
public class EmailSuggestionDismissListener implements DialogInterface.OnCancelListener {
    private final SignupActivity activity;

    public EmailSuggestionDismissListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.mSignupButton.setEnabled(true);
    }
}
