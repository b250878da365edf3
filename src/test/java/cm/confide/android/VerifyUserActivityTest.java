package cm.confide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.core.Session;

import cm.confide.android.api.Net;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** J6: a new user's phone verified with the texted code on the keypad; a wrong code; a new code. */
@RunWith(RobolectricTestRunner.class)
public class VerifyUserActivityTest {
    private static final String PHONE = "+12015550123";
    private ApiServer server;
    private ApiServer.ServerUser bob;

    @Before
    public void signedUp() throws Exception {
        server = Net.server();
        App.cachedState = null; // no passcode lock from an earlier test
        bob = server.createUser("Bob", "Ray", null, PHONE, "secret1");
        Session.start(server.issueToken(bob), null);
        Net.await(() -> App.getInstance().getCurrentUser() != null);
    }

    private static KeypadActivity type(Intent intent, String code) {
        KeypadActivity keypad = Robolectric.buildActivity(KeypadActivity.class, intent).setup().get();
        keypad.mKeypadText.setText(code);
        return keypad;
    }

    @Test
    public void theTextedCodeVerifiesThePhoneAndEndsTheGate() throws Exception {
        VerifyUserActivity verify = Robolectric.buildActivity(VerifyUserActivity.class).setup().get();
        Intent keypadIntent = shadowOf(verify).getNextStartedActivity();
        assertEquals(PHONE, keypadIntent.getStringExtra("PHONE_NUMBER_EXTRA"));

        KeypadActivity keypad = type(keypadIntent, server.verificationCode(PHONE));
        assertEquals(server.verificationCode(PHONE).substring(5), keypad.mKey6.getText().toString());
        Net.await(keypad::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        assertTrue(bob.phones.get(0).verified);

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
        assertEquals("", keypad.mKeypadText.getText().toString());
        assertTrue(!keypad.isFinishing());
        assertTrue(!bob.phones.get(0).verified);
    }

    @Test
    public void resendTextsANewCode() throws Exception {
        KeypadActivity keypad = type(new Intent(), "");
        keypad.mResendVerificationButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Net.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(keypad.getString(R.string.keypad_verification_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.outbox.stream().filter(m -> m.startsWith("sms " + PHONE + " code")).count());
        assertTrue(server.outbox.get(server.outbox.size() - 1).endsWith(" code " + server.verificationCode(PHONE)));
    }
}
