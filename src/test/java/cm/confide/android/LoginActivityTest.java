/*
 * Logs in through LoginActivity's fields against the test ApiServer and checks the outcome. An
 * email or a locally typed phone number with the right password starts and stores a session and
 * returns RESULT_OK. A wrong or missing password shows the matching field error and leaves no
 * session.
 */
package cm.confide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cm.confide.android.api.Net;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The login that the welcome screen starts for a result. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ApiServer server;
    private ApiServer.ServerUser ann;

    @Before
    public void startServer() throws Exception {
        server = Net.server();
        App.passcodeSet = null; // no passcode lock from an earlier test
        ann = server.createUser("Ann", "Lee", "ann@example.com", "+12015550123", "secret1");
    }

    /**
     * Types both fields and clicks login, then waits until the activity finishes on success or the
     * login button is enabled again after a failure.
     */
    private LoginActivity logIn(String username, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.mUsernameText.setText(username);
        activity.mPasswordText.setText(password);
        activity.mLoginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Net.await(() -> activity.isFinishing() || activity.mLoginButton.isEnabled());
        return activity;
    }

    @Test
    public void anEmailAndItsPasswordStartTheSession() throws Exception {
        LoginActivity activity = logIn("ann@example.com", "secret1");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The server's token map links the session's access token to the user's id, and the same
        // token is saved in preferences under accessToken.
        assertEquals(ann.userId, (long) server.tokens.get(App.session.accessToken));
        assertEquals("Ann Lee", App.getInstance().getCurrentUser().getDisplayName());
        assertEquals(App.session.accessToken, App.getPreferences().getString("accessToken", null));
    }

    @Test
    public void aPhoneAsTypedLogsInByItsInternationalForm() throws Exception {
        // The number is typed in national form without a country code, yet matches the user
        // created with the international form.
        LoginActivity activity = logIn("(201) 555-0123", "secret1");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ann.userId, (long) server.tokens.get(App.session.accessToken));
    }

    @Test
    public void aWrongPasswordShowsItsErrorAndStartsNoSession() throws Exception {
        LoginActivity activity = logIn("ann@example.com", "wrong");

        assertEquals(activity.getString(R.string.login_error_wrong_password), activity.mPasswordText.getError().toString());
        assertNull(App.session);
        assertTrue(!activity.isFinishing());

        // The missing-password error is checked right after the click, with no looper idle or
        // server wait, so it must be set at once.
        activity.mPasswordText.setText("");
        activity.mLoginButton.performClick();
        assertEquals(activity.getString(R.string.login_error_missing_password), activity.mPasswordText.getError().toString());
    }
}
