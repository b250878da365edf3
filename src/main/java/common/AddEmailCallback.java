/*
 * Handles the server reply to an add-email or resend request for VerifyUserActivity. Success
 * stores the returned user in App and toasts that the mail was sent. Failure toasts the text from
 * ApiErrors.
 */
package common;

import android.widget.Toast;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.VerifyUserActivity;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;

/** An email added (or its verification sent again): the server mails a link. */
public class AddEmailCallback implements ServerCallback<User> {
    private final VerifyUserActivity activity;

    public AddEmailCallback(VerifyUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(User user) {
        // The returned user replaces the app's copy, so later screens see the new email.
        App.getInstance().setUser(user);
        Toast.makeText(activity, R.string.verify_email_sent, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(ApiCallError error) {
        Toast.makeText(activity, ApiErrors.message(activity, error), Toast.LENGTH_LONG).show();
    }
}
