/*
 * Robolectric tests fill the signup form, press its button and read the dialogs it shows. They run
 * against an ApiServer whose base URL is set in a system property before the activity is built.
 * signUpAnn runs the full path through the confirmation dialog and returns the server's record of
 * the new user, which other tests inspect. The remaining tests cover the credential pickers, the
 * short-name and email-typo prompts, per-field errors, and the server's refusal of a duplicate
 * account.
 */
package cm.confide.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.api.Net;

import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** The newer signup form, its checks and dialogs, the request on the stand-in and the login after it. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    private ApiServer server;
    private SignupActivity activity;

    @Before
    public void start() throws Exception {
        server = Net.server();
        // The URL is set before the activity is built so the activity's requests go to this test's
        // server.
        System.setProperty("api.base.url", server.baseUrl());
        activity = Robolectric.buildActivity(SignupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class)).setup().get();
    }

    /**
     * Every call overwrites all five fields before clicking once, so one activity can be submitted
     * again with new values. Idling lets validation and any dialog finish before the test looks.
     */
    private void submit(String first, String last, String email, String phone, String password) {
        activity.mFirstNameText.setText(first);
        activity.mLastNameText.setText(last);
        activity.mEmailText.setText(email);
        activity.mPhoneText.setText(phone);
        activity.mPasswordText.setText(password);
        activity.mSignupButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ShadowDialog.getLatestDialog returns the most recent dialog shown anywhere, so tests must
     * read it after the step that shows the dialog they expect.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The title id comes from appcompat's alert layout and the message id from the platform, as
     * the callers pass them.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This runs the full success path and is shared by two tests, which inspect the user record it
     * returns.
     */
    private ApiServer.ServerUser signUpAnn() throws Exception {
        submit("Ann", "Lee", "ann@example.com", "+1 650 253 0000", "correct horse battery");
        assertEquals(activity.getString(R.string.signup_confirmation_title), text(dialog(), androidx.appcompat.R.id.alertTitle));
        // The confirmation begins with the email and the formatted phone, one per line, then a
        // blank line. startsWith leaves the rest of the message unpinned.
        assertTrue(text(dialog(), android.R.id.message).startsWith("ann@example.com\n+1 650-253-0000\n\n"));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The request completes asynchronously, so Net.await polls until the activity finishes
        // before the server is queried.
        Net.await(() -> activity.isFinishing());
        return server.findUser("ann@example.com");
    }

    @Test
    public void aPickedPhoneHintFillsThePhoneAndTheNextPickerAsksForAnEmail() {
        // Focusing the last-name field starts the hint picker for a result, asking for phone
        // numbers.
        activity.mLastNameText.requestFocus();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(picker.getBooleanExtra("phoneNumberIdentifierSupported", false));
        // The Credential is passed under the Play services extra key, so the screen reads the
        // phone and names from it.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("com.google.android.gms.credentials.Credential", new Credential("+16502530000", "Ann", "Lee")));

        assertEquals("+16502530000", activity.mPhoneText.getText().toString());
        assertEquals("Ann", activity.mFirstNameText.getText().toString());
        // After a phone hint, the next picker asks for an email and no longer asks for a phone.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(next.getBooleanExtra("emailAddressIdentifierSupported", false));
        assertFalse(next.getBooleanExtra("phoneNumberIdentifierSupported", true));
    }

    @Test
    public void aFullFormSignsUpAndLandsLoggedInOnTheVerification() throws Exception {
        ApiServer.ServerUser ann = signUpAnn();

        // The phone typed with spaces is stored on the server with its separators removed.
        assertEquals("+16502530000", ann.phone);
        assertEquals("Lee", ann.lastName);
        assertNotNull(App.session);
        assertEquals(Long.valueOf(ann.userId), App.instance.getCurrentUser().userId);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("cm.confide.android.VerifyUserActivity", next.getComponent().getClassName());
    }

    @Test
    public void anInstallReferrersInviteReachesTheSignupRequest() throws Exception {
        // The install-referrer broadcast is sent to the app's own package with an invite referrer
        // string. Idling delivers it before signup, so the inviter name reaches the signup
        // request.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source=invite&inviterUsername=bob"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("bob", signUpAnn().inviterUsername);
    }

    @Test
    public void aShortNameAsksToConfirmTheFullName() {
        // A one-letter first name triggers the full-name prompt. Its positive button returns to
        // the form with the first name focused, and no request is sent.
        submit("A", "Lee", "ann@example.com", "", "correct horse battery");
        assertEquals(activity.getString(R.string.signup_use_full_name_title), text(dialog(), androidx.appcompat.R.id.alertTitle));

        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.mSignupButton.isEnabled());
        assertTrue(activity.mFirstNameText.hasFocus());
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void aMistypedEmailDomainOffersTheSuggestion() {
        submit("Ann", "Lee", "ann@gmial.com", "", "correct horse battery");
        AlertDialog typo = dialog();
        assertEquals(activity.getString(R.string.error_mailcheck_email_typo), text(typo, androidx.appcompat.R.id.alertTitle));
        // The list offers the suggested domain first and the address as typed second. The field
        // already holds the suggestion before any choice is made.
        assertEquals("ann@gmail.com", typo.getListView().getAdapter().getItem(0).toString());
        assertEquals("ann@gmial.com", typo.getListView().getAdapter().getItem(1).toString());
        assertEquals("ann@gmail.com", activity.mEmailText.getText().toString());

        press(typo, DialogInterface.BUTTON_POSITIVE);
        // With no phone given, the confirmation has just the email and then the blank line, unlike
        // the two-line header in signUpAnn.
        assertTrue(text(dialog(), android.R.id.message).startsWith("ann@gmail.com\n\n"));
    }

    @Test
    public void eachInvalidFieldShowsItsError() {
        // With both email and phone empty, the error is placed on the email layout, and the button
        // stays enabled so the user can retry.
        submit("Ann", "Lee", "", "", "correct horse battery");
        assertEquals(activity.getString(R.string.signup_action_signup_failure_missing_email_phone), activity.mEmailLayout.getError().toString());
        assertTrue(activity.mSignupButton.isEnabled());

        submit("Ann", "Lee", "", "12", "correct horse battery");
        assertEquals(activity.getString(R.string.signup_action_signup_failure_invalid_phone), activity.mPhoneLayout.getError().toString());

        submit("Ann", "Lee", "", "+1 650 253 0000", "short");
        assertEquals(activity.getString(R.string.signup_action_signup_failure_password_too_short), activity.mPasswordLayout.getError().toString());
        // A valid phone on the third submit clears the phone error left by the second.
        assertEquals(null, activity.mPhoneLayout.getError());
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void aServerErrorShowsItsMessageAndTheFormAgain() throws Exception {
        // An account already holds this email, so the signup request fails on the server.
        server.createUser("Ann", "Other", "ann@example.com", null, "secret123");
        submit("Ann", "Lee", "ann@example.com", "", "correct horse battery");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        String failure = activity.getString(R.string.signup_action_signup_failure_title);
        // The failure dialog arrives after the asynchronous request, so the wait checks both that
        // a titled dialog exists and that its title is the failure one.
        Net.await(() -> dialog().findViewById(androidx.appcompat.R.id.alertTitle) != null
                && failure.equals(text(dialog(), androidx.appcompat.R.id.alertTitle)));
        assertEquals("An account with this email address or phone number already exists", text(dialog(), android.R.id.message));
        assertTrue(activity.mSignupButton.isEnabled());
        assertEquals(1, server.users.size());
    }
}
