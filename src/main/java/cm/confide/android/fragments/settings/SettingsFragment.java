/*
 * Builds the settings screen from R.xml.settings and wires up its entries. The four passcode
 * entries each open PasscodeActivity with a mode extra, and logout asks for confirmation before it
 * ends the session and closes the activity. onResume runs on every return to the screen: it
 * rebuilds the account category from the current user and shows only the passcode entries that fit
 * whether a passcode exists. Ringtone preferences get their own dialog through
 * onDisplayPreferenceDialog, and every other dialog preference gets the default one.
 */
package cm.confide.android.fragments.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import app.core.PasscodeManager;
import app.core.PhoneDeleteListener;
import app.core.RingtonePreferenceDialog;
import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.activities.PasscodeActivity;
import cm.confide.android.model.User;
import cm.confide.android.model.UserEmail;
import cm.confide.android.model.UserPhone;
import cm.confide.android.settings.ringtone.LocalRingtonePreference;

/**
 * The settings: the account's phones (a tap offers to remove one) and emails, the notification
 * sound, the passcode entries (each starts PasscodeActivity in its mode) and logout.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        // Intents are attached to all four entries even though onResume hides some of them, so
        // whichever entry is visible opens PasscodeActivity in its own mode without needing a
        // click handler.
        findPreference("passcode_enable").setIntent(passcodeIntent(PasscodeActivity.PasscodeMode.ENABLE_PASSCODE));
        findPreference("passcode_change").setIntent(passcodeIntent(PasscodeActivity.PasscodeMode.CHANGE_PASSCODE));
        findPreference("passcode_disable").setIntent(passcodeIntent(PasscodeActivity.PasscodeMode.DISABLE_PASSCODE));
        findPreference("passcode_fingerprint").setIntent(passcodeIntent(PasscodeActivity.PasscodeMode.TOGGLE_BIOMETRIC_AUTH));
        // Returning true marks the click as handled, so the preference does no further default
        // handling.
        findPreference("logout").setOnPreferenceClickListener(preference -> {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.settings_action_logout_warning)
                    .setPositiveButton(R.string.settings_action_logout, (dialog, which) -> {
                        // The session ends before the hosting activity is finished, so the screen
                        // does not stay open for a logged-out account.
                        App.session.logout();
                        requireActivity().finish();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        });
    }

    private Intent passcodeIntent(PasscodeActivity.PasscodeMode mode) {
        // requireContext throws when the fragment is detached; this is only called from
        // onCreatePreferences, where it is attached.
        return new Intent(requireContext(), PasscodeActivity.class).putExtra("PASSCODE_MODE_EXTRA", mode.getMode());
    }

    /** The account and the passcode entries follow what changed while another screen was open. */
    @Override
    public void onResume() {
        super.onResume();
        showAccount();
        // Enable is the exact opposite of change and disable: with a passcode, change and disable
        // show and enable hides, and without one the reverse.
        boolean hasPasscode = PasscodeManager.hasPasscode();
        findPreference("passcode_enable").setVisible(!hasPasscode);
        findPreference("passcode_change").setVisible(hasPasscode);
        findPreference("passcode_disable").setVisible(hasPasscode);
        Preference fingerprint = findPreference("passcode_fingerprint");
        // The fingerprint entry needs both a passcode and available hardware. Its title follows
        // the current state, so with biometrics on it shows the disable title.
        fingerprint.setVisible(hasPasscode && PasscodeManager.isFingerprintAvailable());
        fingerprint.setTitle(PasscodeManager.isBiometricEnabled()
                ? R.string.passcode_disable_fingerprint_title : R.string.passcode_enable_fingerprint_title);
        // With no session, logout is hidden, so its listener cannot reach App.session.logout() on
        // a null session.
        findPreference("logout").setVisible(App.session != null);
    }

    private void showAccount() {
        PreferenceCategory account = findPreference("account");
        // Clearing first matters because showAccount runs on every resume; without it, phones and
        // emails would be added again each time.
        account.removeAll();
        User user = App.getInstance().getCurrentUser();
        // With no current user, the whole category is hidden and left empty.
        account.setVisible(user != null);
        if (user == null) return;
        // Only phones can be tapped. The captured phone goes to the confirmation message and to
        // PhoneDeleteListener, which handles the delete button.
        for (final UserPhone phone : user.phones) {
            Preference item = new Preference(requireContext());
            item.setTitle(phone.phone);
            item.setOnPreferenceClickListener(preference -> {
                new AlertDialog.Builder(requireContext())
                        .setMessage(getString(R.string.settings_phone_delete_message, phone.phone))
                        .setPositiveButton(R.string.settings_phone_action_delete, new PhoneDeleteListener(this, phone))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            });
            account.addPreference(item);
        }
        // Emails are listed with no click listener, so they are display only.
        for (UserEmail email : user.emails) {
            Preference item = new Preference(requireContext());
            item.setTitle(email.email);
            account.addPreference(item);
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Only a LocalRingtonePreference gets the custom dialog; the early return leaves every
        // other preference to the default handling.
        if (!(preference instanceof LocalRingtonePreference)) {
            super.onDisplayPreferenceDialog(preference);
            return;
        }
        RingtonePreferenceDialog dialog = new RingtonePreferenceDialog();
        Bundle args = new Bundle();
        // The dialog receives the preference key under "key" and this fragment as its target with
        // request code 0, which is how it finds what to read and where to report.
        args.putString("key", preference.getKey());
        dialog.setArguments(args);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "ringtone");
    }
}
