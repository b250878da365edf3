/*
 * Drives the settings screen under Robolectric the way a user reaches it, from the main screen's
 * menu, and checks it against the local ApiServer: the account list of phone and email, deleting a
 * phone, logout, the notification sound picker and the passcode entries. open stores both activity
 * controllers in static fields that later steps and helpers read, so it must run before they are
 * used. click and confirm idle the main looper after each press, so dialogs and the handlers they
 * post have run before the test looks at them.
 */
package cm.confide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import app.core.PasscodeManager;
import app.core.Session;
import cm.confide.android.activities.MainActivity;
import cm.confide.android.activities.MainActivityTest;
import cm.confide.android.activities.PasscodeActivity;
import cm.confide.android.api.Net;
import cm.confide.android.fragments.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Set by open and kept static so a test can still drive these screens' lifecycles after open
     * returns, or hand them to MainActivityTest.assertLoggedOutToWelcome.
     */
    private static ActivityController<MainActivity> main;
    private static ActivityController<SettingsActivity> settings;

    /** Opens the settings the way the user does: from the main screen's settings action. */
    private static SettingsFragment open() {
        // setup runs create, start and resume, so the options menu exists before the menu item is
        // clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // Under Robolectric the menu click only records the intent; building SettingsActivity from
        // that intent gives it exactly what MainActivity sent.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The cast holds only while SettingsActivity places a SettingsFragment in
        // android.R.id.content.
        return (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Idling the main looper lets work posted by the click show its dialog before ShadowDialog is
     * asked for the latest one.
     */
    private static AlertDialog click(Preference preference) {
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the positive button and idles again, so the confirm handler and anything it posts
     * have run when this returns.
     */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingAPhoneRemovesItOnTheServerAndAFailureShowsItsToast() throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", "+15555550100", "secret1");
        Session.start(server.issueToken(ann), null);
        // The screen opened next needs a loaded current user, so the test waits for App to have
        // one before opening it.
        Net.await(() -> App.getInstance().getCurrentUser() != null);

        PreferenceCategory account = open().findPreference("account");
        // Two entries, the phone first and the email second.
        assertEquals(2, account.getPreferenceCount());
        Preference phone = account.getPreference(0);
        assertEquals("+15555550100", phone.getTitle().toString());
        assertEquals("ann@example.com", account.getPreference(1).getTitle().toString());

        // The first confirmed click deletes the phone; the wait ends once the server's record for
        // Ann holds no phones.
        confirm(click(phone));
        Net.await(() -> ann.phones.isEmpty());

        // Deleting it again: the server no longer has it.
        confirm(click(phone));
        Net.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.settings_phone_toast_delete_failure),
                ShadowToast.getTextOfLatestToast());

        // Left and opened again, the list shows the phones the server kept.
        settings.pause().stop().restart().resume();
        assertEquals(1, account.getPreferenceCount());
        assertEquals("ann@example.com", account.getPreference(0).getTitle().toString());
    }

    @Test
    public void logoutEndsOnTheWelcomeScreens() throws Exception {
        ApiServer server = Net.server();
        Session.start(server.issueToken(server.createUser("Ann", "Lee", "ann@example.com", null, "secret1")), null);
        Preference logout = open().findPreference("logout");
        // Saved after the screen opened, so the logout itself has to remove it for the helper's
        // no-passcode check to pass.
        PasscodeManager.savePasscode("1234");
        confirm(click(logout));
        // Both controllers are passed so the helper can end the old screens before checking that
        // reopening shows no lock.
        MainActivityTest.assertLoggedOutToWelcome(main, settings);
    }

    @Test
    public void theChosenSoundIsStored() {
        AlertDialog dialog = click(open().findPreference("notification_ringtone"));
        ListView list = dialog.getListView();
        assertEquals("Acme Message", list.getAdapter().getItem(0));
        // The value is checked only after an item has been chosen and the dialog confirmed.
        shadowOf(list).performItemClick(0);
        confirm(dialog);

        String stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("notification_ringtone", null);
        // The stored value is a resource URI in the app's package that points at the raw message
        // sound.
        assertEquals("android.resource://cm.confide.android/" + R.raw.sound_message_received, stored);
    }

    @Test
    public void eachPasscodeEntryStartsPasscodeActivityInItsMode() {
        SettingsFragment settings = open();
        // With no saved passcode the change entry is hidden and enabling is the only way in.
        assertFalse(settings.findPreference("passcode_change").isVisible());
        assertStarts(settings, "passcode_enable", PasscodeActivity.PasscodeMode.ENABLE_PASSCODE);

        PasscodeManager.savePasscode("1234");
        // The fingerprint entry needs the system feature, detected hardware and one enrolled
        // fingerprint, so all three are set before the refresh.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // onResume is called on the fragment itself, without cycling the activity, so it
        // recomputes which entries show after the passcode and sensor changes.
        settings.onResume();
        assertFalse(settings.findPreference("passcode_enable").isVisible());
        assertTrue(settings.findPreference("passcode_fingerprint").isVisible());
        assertStarts(settings, "passcode_change", PasscodeActivity.PasscodeMode.CHANGE_PASSCODE);
        assertStarts(settings, "passcode_disable", PasscodeActivity.PasscodeMode.DISABLE_PASSCODE);
        assertStarts(settings, "passcode_fingerprint", PasscodeActivity.PasscodeMode.TOGGLE_BIOMETRIC_AUTH);
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call in a row sees only the
     * start caused by its own click; the mode travels as its string under PASSCODE_MODE_EXTRA.
     */
    private static void assertStarts(SettingsFragment settings, String key, PasscodeActivity.PasscodeMode mode) {
        Preference entry = settings.findPreference(key);
        entry.performClick();
        Intent started = shadowOf(settings.requireActivity()).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mode.getMode(), started.getStringExtra("PASSCODE_MODE_EXTRA"));
    }
}
