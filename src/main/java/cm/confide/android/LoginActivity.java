/*
 * Checks the two fields and turns a username that isn't an email into a normalized phone number.
 * It then hands the credentials to Session.login, with the login button disabled until the server
 * answers. Success returns RESULT_OK to the caller and closes the screen. Failure ends any session
 * left from the attempt and puts a mapped error on the password field, enabling the button again.
 */
package cm.confide.android;

import android.os.Bundle;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;

import app.core.BaseActivity;
import app.core.Session;

import cm.confide.android.api.Api;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;

import o.PhoneNumberFormatter;

/**
 * Logs in with an email or a phone and a password (api/OAuth), starts the session and returns
 * RESULT_OK; started for a result by WelcomeLoginSignupFragment.
 */
public class LoginActivity extends BaseActivity {
    EditText mUsernameText;
    EditText mPasswordText;
    Button mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUsernameText = findViewById(R.id.login_username_text);
        mPasswordText = findViewById(R.id.login_password_text);
        mLoginButton = findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(v -> login());
    }

    /**
     * Old errors are cleared first so they don't linger; the checks stop at the first empty field,
     * username before password.
     */
    void login() {
        String username = mUsernameText.getText().toString().trim();
        String password = mPasswordText.getText().toString();
        mUsernameText.setError(null);
        mPasswordText.setError(null);
        if (username.isEmpty()) {
            mUsernameText.setError(getString(R.string.login_error_missing_username));
            return;
        }
        if (password.isEmpty()) {
            mPasswordText.setError(getString(R.string.login_error_missing_password));
            return;
        }
        // A phone logs in by its international form, as the server keeps it.
        String phone = Patterns.EMAIL_ADDRESS.matcher(username).matches() ? null : PhoneNumberFormatter.getInstance().normalize(username);
        // Disabled so a second tap can't start another login while one is in flight; showError
        // enables it again.
        mLoginButton.setEnabled(false);
        // A null phone means the text was an email or normalize gave nothing, so the trimmed text
        // is sent as typed.
        Session.login(phone != null ? phone : username, password, new ServerCallback<User>() {
            @Override
            public void onSuccess(User user) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(ApiCallError error) {
                // A session left by this attempt is ended so that MainActivity, which checks
                // App.session, doesn't take the user for logged in.
                if (App.session != null) App.session.end();
                showError(error);
            }
        });
    }

    private void showError(ApiCallError error) {
        mLoginButton.setEnabled(true);
        // A connection error reads as a network problem, a 400 as a wrong password, and anything
        // else as a failed request.
        mPasswordText.setError(getString(error.isConnectionError() ? R.string.error_network
                : Api.responseHasStatusCode(error, 400) ? R.string.login_error_wrong_password : R.string.error_request_failed));
        mPasswordText.requestFocus();
    }
}
