/*
 * Drives SignupActivity by filling its five fields and pressing its button, then checks the
 * outcome against the local ApiServer. A valid form creates the user, leaves a session whose token
 * the server maps to that user, and opens VerifyUserActivity, whose OK result ends the signup with
 * OK. An invalid field shows its error with no request sent, and a refusal from the server shows
 * the server's message in a dialog. fill is static and package-visible so other tests can sign up
 * through the real form.
 */
package cm.confide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cm.confide.android.api.Net;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** The older signup form, its checks, its error dialog and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Net.server();
        App.passcodeSet = null; // no passcode lock from an earlier test
    }

    /**
     * Returns as soon as the main looper is idle; network work started by the button may still be
     * running, so callers wait with Net.await for its effect.
     */
    static SignupActivity fill(String first, String last, String email, String phone, String password) {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        activity.mFirstNameText.setText(first);
        activity.mLastNameText.setText(last);
        activity.mEmailText.setText(email);
        activity.mPhoneText.setText(phone);
        activity.mPasswordText.setText(password);
        activity.mSignupButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aFullFormCreatesTheUserLogsInAndVerifiesThenReturnsOk() throws Exception {
        SignupActivity activity = fill("Bob", "Ray", "bob@example.com", "(201) 555-0123", "secret1");
        // peek leaves the recorded intent in place for getNextStartedActivity below.
        Net.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        ApiServer.ServerUser bob = server.findUser("bob@example.com");
        // The phone typed with brackets, spaces and a dash reaches the server as a plus sign,
        // country code 1 and the ten digits.
        assertEquals("+12015550123", bob.phones.get(0).phone);
        // The session's access token must map to the new user's id on the server, which shows the
        // signup also logged the user in.
        assertEquals(bob.userId, (long) server.tokens.get(App.session.accessToken));
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyUserActivity.class.getName(), verify.getComponent().getClassName());

        // Handing VerifyUserActivity's OK result back makes the signup finish with OK as well.
        shadowOf(activity).receiveResult(verify, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aMissingFieldShowsItsErrorAndSendsNothing() {
        // A last name of a single space fails the last-name check; the email is present, so no
        // other field is in question.
        SignupActivity activity = fill("Bob", " ", "bob@example.com", "", "secret1");
        assertEquals(activity.getString(R.string.signup_action_signup_failure_invalid_lastname),
                activity.mLastNameText.getError().toString());

        // With neither email nor phone the error is set on the email field.
        activity = fill("Bob", "Ray", "", "", "secret1");
        assertEquals(activity.getString(R.string.signup_action_signup_failure_missing_email_phone),
                activity.mEmailText.getError().toString());

        activity = fill("Bob", "Ray", "bob@example.com", "", "abc");
        // Three characters fail the length rule; the next test shows that four pass.
        assertEquals("Use at least 4 characters", activity.mPasswordText.getError().toString());
        // After all three rejected forms the button is still usable and the server has recorded no
        // request.
        assertTrue(activity.mSignupButton.isEnabled());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void theShortestPasswordTheFormTakesIsTakenByTheServer() throws Exception {
        // Four characters is the shortest password the form lets through, and the server must
        // accept it too, so the two rules agree.
        SignupActivity activity = fill("Bob", "Ray", "bob@example.com", "", "abcd");
        Net.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(server.findUser("bob@example.com").userId, (long) server.tokens.get(App.session.accessToken));
        assertEquals(VerifyUserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerErrorShowsItsMessageInTheDialog() throws Exception {
        // An existing account with the same email makes the server refuse the signup.
        server.createUser("Ann", "Lee", "bob@example.com", null, "secret1");
        SignupActivity activity = fill("Bob", "Ray", "bob@example.com", "", "secret1");
        Net.await(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("An account with this email address or phone number already exists",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the refusal the button is enabled again and no session remains.
        assertTrue(activity.mSignupButton.isEnabled());
        assertNull(App.session);
    }
}
