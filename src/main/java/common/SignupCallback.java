package common;

import android.content.Intent;

import app.core.Session;

import cm.confide.android.SignupActivity;
import cm.confide.android.VerifyUserActivity;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;

/**
 * The signup's answer. The new user logs in with the password and verifies a phone or email in
 * VerifyUserActivity (request 2, whose result SignupActivity waits for). A failure, of the signup
 * or of the login, shows SignupFailureCallback's dialog over the form.
 */
public class SignupCallback extends SignupActivity.SignupFailureCallback<User> {
    private final SignupActivity activity;
    private final String password;

    public SignupCallback(SignupActivity activity, String password) {
        activity.super();
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onSuccess(User user) {
        Session.login(user.username, password, new ServerCallback<User>() {
            @Override
            public void onSuccess(User signedIn) {
                activity.startActivityForResult(new Intent(activity, VerifyUserActivity.class), 2);
            }

            @Override
            public void onFailure(ApiCallError error) {
                SignupCallback.this.onFailure(error);
            }
        });
    }

    @Override
    public void onFailure(ApiCallError error) {
        SignupActivity.hideProgress(activity);
        activity.mSignupButton.setEnabled(true);
        super.onFailure(error);
    }
}
