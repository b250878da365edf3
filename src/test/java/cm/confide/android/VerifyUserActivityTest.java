/*
 * Tests the verification gate for a signed-in user: a phone verified by typing the texted code on
 * KeypadActivity, a wrong code, a resent code, and an email verified by its mailed link while
 * VerifyUserActivity polls for the result. The setup creates a phone-only user, Bob, and starts
 * his session before each test, so every screen built here sees him as the current user unless a
 * test starts another session. Results travel back as in the app: the keypad finishes with OK, the
 * test hands that result to VerifyUserActivity, and the gate finishes with OK.
 */
package cm.confide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.core.Session;

import cm.confide.android.api.Net;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** A new user's phone verified with the texted code on the keypad; a wrong code; a new code; an email by its mailed link. */
@RunWith(RobolectricTestRunner.class)
public class VerifyUserActivityTest {
    private static final String PHONE = "+12015550123";
    private ApiServer server;
    private ApiServer.ServerUser bob;

    @Before
    public void signedUp() throws Exception {
        server = Net.server();
        App.passcodeSet = null; // no passcode lock from an earlier test
        bob = server.createUser("Bob", "Ray", null, PHONE, "secret1");
        Session.start(server.issueToken(bob), null);
        // Waiting for the current user means the screens built in the tests see Bob's phone.
        Net.await(() -> App.getInstance().getCurrentUser() != null);
    }

    /**
     * Setting the text is all it does and it does not wait; each test then waits for whatever the
     * typed code causes.
     */
    private static KeypadActivity type(Intent intent, String code) {
        KeypadActivity keypad = Robolectric.buildActivity(KeypadActivity.class, intent).setup().get();
        keypad.mKeypadText.setText(code);
        return keypad;
    }

    @Test
    public void theTextedCodeVerifiesThePhoneAndEndsTheGate() throws Exception {
        VerifyUserActivity verify = Robolectric.buildActivity(VerifyUserActivity.class).setup().get();
        // For this user the gate opens the keypad at once and passes his number to it.
        Intent keypadIntent = shadowOf(verify).getNextStartedActivity();
        assertEquals(PHONE, keypadIntent.getStringExtra("PHONE_NUMBER_EXTRA"));

        KeypadActivity keypad = type(keypadIntent, server.verificationCode(PHONE));
        // When the code is six characters long, substring(5) is its sixth and last one, which must
        // be what the sixth key shows.
        assertEquals(server.verificationCode(PHONE).substring(5), keypad.mKey6.getText().toString());
        // No extra press is made, so the full code alone sends it; the keypad finishes once the
        // server accepts it.
        Net.await(keypad::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        assertTrue(bob.phones.get(0).verified);

        // Handing the keypad's OK result back makes the gate finish with OK.
        shadowOf(verify).receiveResult(keypadIntent, Activity.RESULT_OK, null);
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void aWrongCodeShowsItsErrorAndEmptiesTheKeypad() throws Exception {
        // Only the first six digits count; the code is any other than the texted one.
        String typed = server.verificationCode(PHONE).equals("123400") ? "12-34 11 9" : "12-34 00 9";
        KeypadActivity keypad = type(new Intent().putExtra("PHONE_NUMBER_EXTRA", PHONE), typed);
        assertEquals(typed.replaceAll("[^0-9]", "").substring(0, 6), keypad.mKeypadText.getText().toString());

        Net.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        // The wrong code empties the keypad for a new try, the screen stays open and the phone
        // stays unverified.
        assertEquals("", keypad.mKeypadText.getText().toString());
        assertTrue(!keypad.isFinishing());
        assertTrue(!bob.phones.get(0).verified);
    }

    @Test
    public void resendTextsANewCode() throws Exception {
        // The intent carries no phone extra, yet the resent text goes to Bob's phone, as the
        // outbox check below shows.
        KeypadActivity keypad = type(new Intent(), "");
        keypad.mResendVerificationButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Net.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(keypad.getString(R.string.keypad_verification_sent), ShadowToast.getTextOfLatestToast());
        // One code text was already in the outbox before the resend, so the count is two, and the
        // last message carries the code the server now holds.
        assertEquals(2, server.outbox.stream().filter(m -> m.startsWith("sms " + PHONE + " code")).count());
        assertTrue(server.outbox.get(server.outbox.size() - 1).endsWith(" code " + server.verificationCode(PHONE)));
    }

    /** What a browser does with a mailed link: a plain GET, without the app's token. */
    private static int get(String link) throws Exception {
        // openConnection issues a GET with no headers added, as a browser following the link
        // would.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void theMailedLinkVerifiesTheEmailAndThePollEndsTheGate() throws Exception {
        // Welcome, Sign up, an email alone: the link is mailed with the signup.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Skip jumps to the last page, index 4, where the signup button lives.
        welcome.findViewById(R.id.skip_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((WelcomeLoginSignupFragment) WelcomeActivityTest.page(welcome, 4)).mSignupButton.performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The signup is driven through a freshly built form; only the class of the intent the
        // welcome screen started is checked.
        SignupActivity signup = SignupActivityTest.fill("Gus", "Kay", "gus@example.com", "", "secret1");
        Net.await(() -> shadowOf(signup).peekNextStartedActivity() != null);
        // The gate is built from the intent the signup started, so it opens in the email case and
        // shows the address.
        VerifyUserActivity verify = Robolectric.buildActivity(VerifyUserActivity.class, shadowOf(signup).getNextStartedActivity()).setup().get();
        assertEquals("gus@example.com", verify.mEmailText.getText().toString());
        ApiServer.ServerUser gus = server.findUser("gus@example.com");
        String mail = server.outbox.get(server.outbox.size() - 1);
        assertTrue(mail, mail.startsWith("mail gus@example.com verify " + server.baseUrl()));
        // The link is everything from the first "http" in the last mailed message.
        String link = mail.substring(mail.indexOf("http"));

        // Replacing the token with "wrong" gets a 404 and verifies nothing, so the server checks
        // the link's token.
        assertEquals(404, get(link.replaceFirst("token=[^&]*", "token=wrong")));
        assertFalse(gus.emails.get(0).verified || gus.verified);
        assertEquals(200, get(link));
        assertTrue(gus.emails.get(0).verified && gus.verified);

        // The screen asks for the user every 10 s and ends once the user is verified.
        Net.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return verify.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // Help, then "send verification": the stand-in mails a new link.
        ApiServer.ServerUser cat = server.createUser("Cat", "Lee", "cat@example.com", null, "secret1");
        Session.start(server.issueToken(cat), null);
        // The wait lasts until App's current user has changed to Cat, so the gate built next asks
        // for her verification.
        Net.await(() -> "cat@example.com".equals(App.getInstance().getCurrentUser().username));
        VerifyUserActivity resend = Robolectric.buildActivity(VerifyUserActivity.class).setup().get();
        resend.mHelpButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick with a view from the dialog's own adapter fires its item listener for
        // item 0, the send-verification choice.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Net.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(resend.getString(R.string.verify_email_sent), ShadowToast.getTextOfLatestToast());
        mail = server.outbox.get(server.outbox.size() - 1);
        assertTrue(mail, mail.startsWith("mail cat@example.com verify " + server.baseUrl()));
        // The newly mailed link verifies Cat the same way as Gus's did.
        assertEquals(200, get(mail.substring(mail.indexOf("http"))));
        assertTrue(cat.emails.get(0).verified && cat.verified);
    }
}
