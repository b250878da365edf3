package app.core;

import android.app.Activity;
import android.content.Intent;

import cm.confide.android.VerifyUserActivity;
import cm.confide.android.activities.MainActivity;
import cm.confide.android.activities.SignupActivity;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;
import cm.confide.android.model.UserEmail;
import cm.confide.android.model.UserPhone;

/**
 * The answer to the signup request. The new account logs in with its password (api/OAuth), the
 * session starts, and the user goes on to verify an unverified phone or email (the verification
 * screen), else to the main screen. Any failure brings the form back and shows the error dialog.
 */
public class SignupSuccessHandler extends SignupActivity.SignupErrorHandler<User> {
    private final SignupActivity activity;
    private final String password;

    public SignupSuccessHandler(SignupActivity activity, String password) {
        activity.super();
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onSuccess(User user) {
        Session.login(user.username, password, new ServerCallback<User>() {
            @Override
            public void onSuccess(User user) {
                goOn(user);
            }

            @Override
            public void onFailure(ApiCallError error) {
                SignupSuccessHandler.this.onFailure(error);
            }
        });
    }

    private void goOn(User user) {
        Intent next = new Intent();
        if (needsVerification(user)) {
            next.setClass(activity, VerifyUserActivity.class);
        } else {
            next.setClass(activity, MainActivity.class);
        }
        activity.startActivity(next);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private static boolean needsVerification(User user) {
        for (UserPhone phone : user.phones) {
            if (!phone.isVerified()) return true;
        }
        for (UserEmail email : user.emails) {
            if (!email.isVerified()) return true;
        }
        return false;
    }

    @Override
    public void onFailure(ApiCallError error) {
        SignupActivity.setProgressVisible(activity, false);
        activity.mSignupButton.setEnabled(true);
        super.onFailure(error);
    }
}
