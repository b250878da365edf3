/*
 * Handles the server reply to an add-phone or resend-code request. Success stores the returned
 * user app-wide and toasts that a code was sent. Failure toasts the ApiErrors text.
 */
package common;

import android.app.Activity;
import android.widget.Toast;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;

/** A phone added (or its code sent again): the server texts a new code. */
public class AddPhoneCallback implements ServerCallback<User> {
    private final Activity activity;

    public AddPhoneCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(User user) {
        App.getInstance().setUser(user);
        Toast.makeText(activity, R.string.keypad_verification_sent, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(ApiCallError error) {
        // ApiErrors chooses between the network text, the server's message and the general text.
        Toast.makeText(activity, ApiErrors.message(activity, error), Toast.LENGTH_LONG).show();
    }
}
