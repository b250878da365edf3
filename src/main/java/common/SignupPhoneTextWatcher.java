/*
 * Clears the email field's error once the user types in the phone field, but only when that error
 * is the missing-email-or-phone message.
 */
package common;

import android.text.Editable;
import android.text.TextWatcher;

import cm.confide.android.R;
import cm.confide.android.SignupActivity;

/** Typing a phone clears the "an email or a phone is needed" error on the email field. */
public class SignupPhoneTextWatcher implements TextWatcher {
    private final SignupActivity activity;

    public SignupPhoneTextWatcher(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable text) {
        CharSequence error = activity.mEmailText.getError();
        // Compares the shown error's text with the string resource, so any other email error, such
        // as a bad address, stays in place.
        if (error != null && error.toString().equals(
                activity.getString(R.string.signup_action_signup_failure_missing_email_phone))) {
            activity.mEmailText.setError(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
