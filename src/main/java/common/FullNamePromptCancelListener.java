/*
 * Re-enables the signup button when the full-name prompt is dismissed with Back, so the user can
 * edit the names and press signup again.
 */
package common;

import android.content.DialogInterface;

import cm.confide.android.SignupActivity;

/** "Use your full name" cancelled: back to the form. */
public class FullNamePromptCancelListener implements DialogInterface.OnCancelListener {
    private final SignupActivity activity;

    public FullNamePromptCancelListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.mSignupButton.setEnabled(true);
    }
}
