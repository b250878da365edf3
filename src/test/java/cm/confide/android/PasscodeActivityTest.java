/*
 * Runs PasscodeActivity in each of its modes through its digit buttons and checks titles, toasts,
 * results and what PasscodeManager stores. Enabling asks for the code twice and starts again on a
 * mismatch. Authenticating accepts only the stored code, counts wrong tries and offers logout.
 * Changing refuses the current code as the new one, and disabling removes the passcode. An entry
 * is four digits, as the fourth tap is what moves each flow on.
 */
package cm.confide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.PasscodeManager;
import app.core.PrefsStore;
import app.core.Session;
import cm.confide.android.activities.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older passcode screen, injected by PasscodeActivity$$ViewInjector. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    @Before
    public void clearLockState() {
        // App.passcodeSet is static and outlives a test, so it is reset before each.
        App.passcodeSet = null;
    }

    /**
     * The mode is passed by its label string, and setup() brings the activity up to resumed.
     */
    private static ActivityController<PasscodeActivity> open(PasscodeActivity.PasscodeMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasscodeActivity.class)
                .putExtra("PASSCODE_MODE_EXTRA", mode.label);
        return Robolectric.buildActivity(PasscodeActivity.class, intent).setup();
    }

    private static PasscodeActivity start(PasscodeActivity.PasscodeMode mode) {
        return open(mode).get();
    }

    /**
     * Maps each character to the button of that digit and clicks it, idling the main looper after
     * each so the work a tap posts runs before the next; only the characters 0 to 9 are valid.
     */
    private static void type(PasscodeActivity activity, String digits) {
        View[] keys = {activity.mButton0, activity.mButton1, activity.mButton2, activity.mButton3, activity.mButton4,
                activity.mButton5, activity.mButton6, activity.mButton7, activity.mButton8, activity.mButton9};
        for (char c : digits.toCharArray()) {
            keys[c - '0'].performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String title(PasscodeActivity activity) {
        return activity.mTitleText.getText().toString();
    }

    @Test
    public void enableAsksTwiceAndAMismatchStartsAgain() {
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.ENABLE_PASSCODE);
        assertEquals("Set passcode", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, activity.mButtonLogout.getVisibility());

        // After two digits the second dot is filled and the third still empty.
        type(activity, "12");
        assertEquals("●", activity.mDigit2.getText().toString());
        assertEquals("", activity.mDigit3.getText().toString());
        type(activity, "34");
        assertEquals(activity.getString(R.string.passcode_prompt_message_again), title(activity));
        // A second entry that differs sends the flow back to the first prompt with the mismatch
        // toast.
        type(activity, "4321");
        assertEquals(activity.getString(R.string.passcode_enable_message), title(activity));
        assertEquals(activity.getString(R.string.passcode_enable_match_failed), ShadowToast.getTextOfLatestToast());

        // Two matching entries save the code, set App.passcodeSet and finish with RESULT_OK.
        type(activity, "2468");
        type(activity, "2468");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(PasscodeManager.verifyPasscode("2468"));
        assertEquals(Boolean.TRUE, App.passcodeSet);
    }

    @Test
    public void theRightCodeUnlocks() {
        PasscodeManager.savePasscode("1234");
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.AUTHENTICATE_USER);
        assertEquals(View.VISIBLE, activity.mButtonLogout.getVisibility());
        // After a wrong entry and a delete the activity is still open, so the right code can
        // follow.
        type(activity, "1235");
        activity.mButtonDelete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aWrongCodeShakesCountsAndClears() {
        PasscodeManager.savePasscode("1234");
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.AUTHENTICATE_USER);
        // Three digits are typed with idling and the fourth without, so the shake is seen in
        // progress as a negative translationX before the looper runs it to the end.
        type(activity, "999");
        activity.mButton9.performClick();
        assertTrue(activity.mDigitsLayout.getTranslationX() < 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The wrong try is counted in PrefsStore under incorrectPasscodeAttempts and the entry is
        // cleared.
        assertEquals(1, PrefsStore.getInt("incorrectPasscodeAttempts", 0));
        assertEquals("", activity.mDigit1.getText().toString());

        // Back does not close the lock screen in authenticate mode.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutAsksFirst() {
        // A stored access token, restored by Session.restore, gives the lock screen a session to
        // log out of.
        App.getPreferences().edit().putString("accessToken", "token-1").commit();
        Session.restore();
        PasscodeManager.savePasscode("1234");
        ActivityController<PasscodeActivity> gate = open(PasscodeActivity.PasscodeMode.AUTHENTICATE_USER);
        PasscodeActivity activity = gate.get();
        activity.mButtonLogout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.settings_action_logout_warning),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNotNull(App.session);
        // Confirming the warning dialog logs out; MainActivityTest's shared helper, given the
        // controller, checks the rest.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivityTest.assertLoggedOutToWelcome(gate);
    }

    @Test
    public void changeRefusesTheSameCode() {
        PasscodeManager.savePasscode("1234");
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.CHANGE_PASSCODE);
        // The current code is asked first; entering it again as the new code is refused with a
        // toast, and then the new code is asked for twice.
        type(activity, "1234");
        assertEquals(activity.getString(R.string.passcode_prompt_new), title(activity));
        type(activity, "1234");
        assertEquals(activity.getString(R.string.passcode_change_same), ShadowToast.getTextOfLatestToast());

        type(activity, "5678");
        assertEquals(activity.getString(R.string.passcode_prompt_new_again), title(activity));
        type(activity, "5678");
        assertTrue(activity.isFinishing());
        assertTrue(PasscodeManager.verifyPasscode("5678"));
    }

    @Test
    public void disableForgetsThePasscode() {
        PasscodeManager.savePasscode("1234");
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.DISABLE_PASSCODE);
        // The stored code confirms the disable, after which hasPasscode is false.
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertFalse(PasscodeManager.hasPasscode());
    }
}
