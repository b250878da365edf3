/*
 * Robolectric tests drive the passcode screen in each of its modes. Each test builds the screen
 * with a mode string in the intent, clicks its digit buttons, and idles the main looper after each
 * click so that posted work runs before the assertions. Lock state is kept in the static
 * App.passcodeSet and in the preference store, and the tests save passcodes through
 * PasscodeManager before starting the screen. The fingerprint tests turn on the hardware feature
 * and an enrolled finger on the shadow FingerprintManager, then make the sensor report success or
 * failure. The last test goes through MainActivity to check when the lock screen is started.
 */
package cm.confide.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import app.core.PasscodeManager;
import app.core.PrefsStore;
import app.core.Session;
import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.api.Net;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    @Before
    public void clearLockState() {
        // The field is static, so it outlives each test's activity and Application, and a value
        // left by one test would reach the next unless it is cleared here.
        App.passcodeSet = null;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and action bar
     * exist on return. The controller is returned so that a test can drive later lifecycle steps
     * or hand it to another helper; start() keeps only the activity.
     */
    private static ActivityController<PasscodeActivity> open(PasscodeActivity.PasscodeMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasscodeActivity.class)
                .putExtra("PASSCODE_MODE_EXTRA", mode.getMode());
        return Robolectric.buildActivity(PasscodeActivity.class, intent).setup();
    }

    private static PasscodeActivity start(PasscodeActivity.PasscodeMode mode) {
        return open(mode).get();
    }

    /**
     * Each character picks its button by offset from '0', so '7' - '0' = 7 selects button7. A
     * non-digit character gives an index outside 0 to 9, and the array access throws. Idling after
     * every click lets what that digit posts finish before the next digit is pressed.
     */
    private static void type(Activity activity, String digits) {
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : digits.toCharArray()) {
            activity.findViewById(keys[c - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * This reads the prompt under the digits, not the action bar title, which tests read through
     * getSupportActionBar.
     */
    private static String title(PasscodeActivity activity) {
        return activity.mTitleText.getText().toString();
    }

    /**
     * The screen's fingerprint path needs both the package manager feature flag and a shadow
     * manager that reports hardware and one enrolled finger. Tests call this before starting the
     * activity so the sensor state is already in place when the activity is created. The shadow is
     * returned so a test can fire the authentication callbacks.
     */
    private static ShadowFingerprintManager enrolFinger() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    @Test
    public void enableAsksTwiceAndAMismatchStartsAgain() {
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.ENABLE_PASSCODE);
        assertEquals("Set passcode", activity.getSupportActionBar().getTitle().toString());

        type(activity, "1234");
        assertEquals(activity.getString(R.string.passcode_prompt_message_again), title(activity));
        // 4321 differs from the first entry, so the screen goes back to the first prompt with the
        // mismatch toast and nothing is stored.
        type(activity, "4321");
        assertEquals(activity.getString(R.string.passcode_enable_message), title(activity));
        assertEquals(activity.getString(R.string.passcode_enable_match_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(PasscodeManager.hasPasscode());

        // Two equal entries are needed in a row; only then is the code saved and the screen
        // finished with RESULT_OK.
        type(activity, "2468");
        type(activity, "2468");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(PasscodeManager.verifyPasscode("2468"));
        assertFalse(PasscodeManager.verifyPasscode("1234"));
    }

    @Test
    public void theRightCodeUnlocks() {
        PasscodeManager.savePasscode("1234");
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.AUTHENTICATE_USER);
        // Trace: 12 is typed, delete removes the 2 and leaves 1, then 234 makes 1234, which
        // matches the saved code. The delete button is expected to be visible once any digit is
        // entered.
        type(activity, "12");
        assertEquals(View.VISIBLE, activity.mButtonDelete.getVisibility());
        activity.mButtonDelete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, "234");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aWrongCodeShakesCountsAndClears() {
        PasscodeManager.savePasscode("1234");
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.AUTHENTICATE_USER);
        type(activity, "999");
        // The fourth digit completes a wrong four-digit entry. It is clicked without idling so the
        // assertion sees the digits row before the looper runs the rest of the shake.
        activity.findViewById(R.id.button9).performClick();
        // The shake starts from one side.
        assertTrue(activity.mDigitsLayout.getTranslationX() < 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Wrong attempts are counted in the preference store under this key, with 0 as the
        // default, so one wrong entry reads 1.
        assertEquals(1, PrefsStore.getInt("incorrectPasscodeAttempts", 0));
        assertEquals("", activity.enteredPasscode);
        assertEquals(View.INVISIBLE, activity.mButtonDelete.getVisibility());

        // Back does not leave the gate; the right code then clears the count.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        // A correct entry resets the stored count to 0.
        assertEquals(0, PrefsStore.getInt("incorrectPasscodeAttempts", 0));
    }

    @Test
    public void changeRefusesTheSameCode() {
        PasscodeManager.savePasscode("1234");
        // Change mode asks for the current code first, then for a new one twice.
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.CHANGE_PASSCODE);
        type(activity, "1234");
        assertEquals(activity.getString(R.string.passcode_prompt_new), title(activity));
        // Entering the current code again as the new one is refused with a toast, and the screen
        // stays on the new-code prompt.
        type(activity, "1234");
        assertEquals(activity.getString(R.string.passcode_change_same), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.passcode_prompt_new), title(activity));

        type(activity, "5678");
        assertEquals(activity.getString(R.string.passcode_prompt_new_again), title(activity));
        type(activity, "5678");
        assertTrue(activity.isFinishing());
        assertTrue(PasscodeManager.verifyPasscode("5678"));
    }

    @Test
    public void disableForgetsThePasscode() {
        PasscodeManager.savePasscode("1234");
        // The biometric flag is set so the test can check that disabling the passcode clears it
        // too.
        PrefsStore.putBoolean("biometricAuthEnabled", true);
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.DISABLE_PASSCODE);
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertFalse(PasscodeManager.hasPasscode());
        assertFalse(PrefsStore.getBoolean("biometricAuthEnabled", false));
    }

    @Test
    public void toggleFingerprintAfterThePasscode() {
        enrolFinger();
        PasscodeManager.savePasscode("1234");
        // This mode titles the action bar for fingerprints and still takes the passcode as proof.
        // The matching entry turns biometric unlock on and finishes the screen.
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.TOGGLE_BIOMETRIC_AUTH);
        assertEquals(activity.getString(R.string.passcode_enable_fingerprint_title),
                activity.getSupportActionBar().getTitle().toString());
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertTrue(PasscodeManager.isBiometricEnabled());
    }

    @Test
    public void aFingerprintUnlocksAndAnUnknownOneShowsTheError() {
        ShadowFingerprintManager sensor = enrolFinger();
        PasscodeManager.savePasscode("1234");
        PrefsStore.putBoolean("biometricAuthEnabled", true);
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.AUTHENTICATE_USER);
        // With the biometric flag on and a finger enrolled, the screen opens on the fingerprint
        // layout with the digits hidden.
        assertEquals(View.VISIBLE, activity.mLayoutFingerprint.getVisibility());
        assertEquals(View.GONE, activity.mLayoutPasscode.getVisibility());

        sensor.authenticationFails();
        assertEquals(View.VISIBLE, activity.mFingerprintErrorTextView.getVisibility());
        // Two seconds of looper time are enough for the error text to be hidden again, so the
        // screen hides it with a delayed post shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.mFingerprintErrorTextView.getVisibility());

        sensor.authenticationSucceeds();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void usePasscodeLeavesTheFingerprintLayout() {
        enrolFinger();
        PasscodeManager.savePasscode("1234");
        PrefsStore.putBoolean("biometricAuthEnabled", true);
        PasscodeActivity activity = start(PasscodeActivity.PasscodeMode.AUTHENTICATE_USER);
        // This button swaps the layouts back so the user can type the passcode instead.
        activity.findViewById(R.id.show_passcode_layout_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.mLayoutPasscode.getVisibility());
        assertEquals(View.GONE, activity.mLayoutFingerprint.getVisibility());
    }

    @Test
    public void theGateOffersLogout() {
        // commit() writes the token synchronously, so Session.restore finds it and the user counts
        // as logged in. The lock screen then offers logout in its toolbar menu.
        App.getPreferences().edit().putString("accessToken", "token-1").commit();
        Session.restore();
        PasscodeManager.savePasscode("1234");
        ActivityController<PasscodeActivity> gate = open(PasscodeActivity.PasscodeMode.AUTHENTICATE_USER);
        PasscodeActivity activity = gate.get();
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.action_logout));
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // The shared check in MainActivityTest takes the controller and confirms the logout
        // reached the welcome screen.
        MainActivityTest.assertLoggedOutToWelcome(gate);
    }

    @Test
    public void theAppLocksWhenItComesBack() throws Exception {
        PasscodeManager.savePasscode("1234");
        server.ApiServer server = Net.server(); // logged in: the launcher stays
        Session.start(server.issueToken(server.createUser("Ann", "Lee", "ann@example.com", null, "secret1")), null);
        MainActivityTest.onboarded();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedActivity removes the intent from the application's queue, so the later
        // checks only see activities started after this point.
        Intent gate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("AUTHENTICATE_USER", gate.getStringExtra("PASSCODE_MODE_EXTRA"));

        // Away for a picker: no lock on this return.
        App.suppressLockFor(App.Duration.SHORT);
        main.pause().stop();
        main.restart().resume();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        main.pause().stop();
        main.restart().resume();
        assertEquals(PasscodeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
