package cm.confide.android;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.core.BaseActivity;
import app.core.PasscodeManager;
import common.ClickHandler;
import common.InjectedView;
import common.ViewInjection;

/**
 * Single entry screen for a four-digit passcode, driven by the PASSCODE_MODE_EXTRA string. Every
 * mode that completes sets RESULT_OK and finishes. Wrong entries in the verifying modes are
 * recorded with PasscodeManager, and the digits are shaken and cleared.
 */
public class PasscodeActivity extends BaseActivity
{
    // ----------------------------
    // Views

    @InjectedView     TextView    mTitleText;

    @InjectedView     View        mDigitsLayout;

    @InjectedView     TextView 	mDigit1;
    @InjectedView     TextView	mDigit2;
    @InjectedView     TextView 	mDigit3;
    @InjectedView     TextView 	mDigit4;

    @InjectedView     Button	mButton1;
    @InjectedView     Button   mButton2;
    @InjectedView     Button   mButton3;
    @InjectedView     Button   mButton4;
    @InjectedView     Button   mButton5;
    @InjectedView     Button   mButton6;
    @InjectedView     Button   mButton7;
    @InjectedView     Button   mButton8;
    @InjectedView     Button   mButton9;
    @InjectedView     Button   mButton0;
    @InjectedView     ImageButton mButtonDelete;

    @InjectedView     Button  mButtonLogout;

    // ----------------------------
    // Member Data
    private PasscodeMode mode;

    /**
     * Used only in CHANGE_PASSCODE. It stays null until the existing code verifies. Once set,
     * later entries are treated as the new code.
     */
    private String      oldPasscode;
    /**
     * First of the two matching entries required for a new code. Reset to null on a mismatch, so
     * the user starts the pair again.
     */
    private String      firstEntry;
    /**
     * Holds at most four characters. appendDigit refuses a fifth digit, and processInput clears a
     * full entry unless it finishes or returns.
     */
    private String      enteredDigits = "";

    // ----------------------------
    // Activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(R.layout.activity_passcode);

        // Inject annotations
        ViewInjection.inject(this);

        // All intents to this activity must contain a mode extra
        if (!getIntent().hasExtra("PASSCODE_MODE_EXTRA")) {
            // A missing extra stops the activity during creation.
            throw new IllegalArgumentException();
        }

        // Figure out what to do
        mode = PasscodeMode.fromLabel(getIntent().getStringExtra("PASSCODE_MODE_EXTRA"));

        // Set correct title
        ActionBar ab = getSupportActionBar();

        // fromLabel returns null for an unknown label. A switch on a null enum throws
        // NullPointerException, so an unrecognised mode string also fails here.
        switch (mode) {
        case AUTHENTICATE_USER:
            // Configure ActionBar
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setTitle(R.string.app_name);

            // Set correct text
            mTitleText.setText(R.string.passcode_prompt_message);
            break;
        case ENABLE_PASSCODE:
            // Configure ActionBar
            ab.setTitle(R.string.passcode_enable_title);

            // Set correct text
            mTitleText.setText(R.string.passcode_enable_message);
            break;
        case CHANGE_PASSCODE:
            // Configure ActionBar
            ab.setTitle(R.string.passcode_change_title);

            // Set correct text
            mTitleText.setText(R.string.passcode_prompt_old);
            break;
        case DISABLE_PASSCODE:
            // Configure ActionBar
            ab.setTitle(R.string.passcode_disable_title);

            // Set correct text
            mTitleText.setText(R.string.passcode_prompt_message);
            break;
        }

        // Unlock orientation on large displays
        int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Screen size classes are ordered small < normal < large < xlarge, so this covers large
        // and xlarge. Smaller screens keep the orientation set elsewhere.
        if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Kick off processing
        processInput();

        // Only show the logout button when authenticating
        if (mode != PasscodeMode.AUTHENTICATE_USER) {
            // The logout button is wired in every mode, so it is hidden here rather than left
            // unbound.
            mButtonLogout.setVisibility(View.GONE);
        }
    }

    // ----------------------------
    // Input processing

    private void processInput()
    {
        // Each pass redraws the indicators and then acts on a full entry. A failed verification
        // clears the digits and loops once more to draw them empty. Paths that change the prompt
        // call processInput first; with zero digits that call only redraws and returns at the
        // final else.
        while(true) {
            // Count how many digits have been entered so far
            int count = enteredDigits.length();

            // Show the corresponding number of digit indicators
            mDigit1.setText(count > 0 ? "●" : "");
            // count > 0 above is the same test as count >= 1.
            mDigit2.setText(count >= 2 ? "●" : "");
            mDigit3.setText(count >= 3 ? "●" : "");
            mDigit4.setText(count >= 4 ? "●" : "");

            // Only show the deletion button when at least 1 digit has been entered
            mButtonDelete.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);

            // Whether we should continue or not
            if (enteredDigits.length() == 4) {
                // Based on the password mode
                if (mode == PasscodeMode.AUTHENTICATE_USER) {
                    // Authenticate user simply checks whether the pass code is correct, finishing immediately if so
                    if (PasscodeManager.verifyPasscode(enteredDigits)) {
                        // Clear the stored fail count
                        PasscodeManager.resetAttempts();

                        // Notify main app that passcode was validated
                        setResult(RESULT_OK, new Intent());

                        // Return to calling activity
                        finish();
                        // Without this return the loop would run again with four digits and verify
                        // the same entry a second time.
                        return;
                    } else {
                        // Mark failure
                        PasscodeManager.recordFailedAttempt(this);

                        // Shake the digits
                        shakeDigits();

                        // Vibrate
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        // Devices without a vibrator, or with the service unavailable, skip the
                        // feedback.
                        if (v != null && v.hasVibrator()) {
                            v.vibrate(200);
                        }

                        // Clear
                        enteredDigits = "";
                    }
                } else if (mode == PasscodeMode.ENABLE_PASSCODE) {
                    // ENABLE_PASSCODE needs two identical entries. The first is stored, and the
                    // second must match it before anything is saved.
                    if (firstEntry != null) {
                        if (firstEntry.equals(enteredDigits)) {
                            // Save the passcode pref
                            PasscodeManager.savePasscode(enteredDigits);

                            // Enable the passcode
                            App.enablePasscode();

                            // Notify main app that passcode is set
                            setResult(RESULT_OK, new Intent());

                            // Return to calling activity
                            finish();
                            return;
                        } else {
                            // Clear first entry
                            firstEntry = null;

                            // Clear
                            enteredDigits = "";

                            // Vibrate
                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (v != null && v.hasVibrator()) {
                                v.vibrate(200);
                            }

                            // Show failure message
                            processInput();
                            // Set after the recursive redraw so the enable prompt replaces the
                            // "again" prompt from the first entry.
                            mTitleText.setText(R.string.passcode_enable_message);
                            Toast.makeText(this, R.string.passcode_enable_match_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        // No check is made against an existing code here; any four digits are
                        // accepted as the first entry.
                        firstEntry = enteredDigits;

                        // Clear
                        enteredDigits = "";

                        // Show new message
                        processInput();
                        mTitleText.setText(R.string.passcode_prompt_message_again);
                        return;
                    }
                } else if (mode == PasscodeMode.CHANGE_PASSCODE) {
                    // Three stages: verify the current code, enter a new one, confirm the new one.
                    // oldPasscode and firstEntry record how far the user has got.
                    if (oldPasscode != null) {
                        if (firstEntry != null) {
                            if (firstEntry.equals(enteredDigits)) {
                                // Save the passcode pref
                                PasscodeManager.savePasscode(enteredDigits);

                                // Notify main app that passcode is set
                                setResult(RESULT_OK, new Intent());

                                // Return to calling activity
                                finish();
                                return;
                            } else {
                                // Clear first entry
                                firstEntry = null;

                                // Clear
                                enteredDigits = "";

                                // Vibrate
                                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                if (v != null && v.hasVibrator()) {
                                    v.vibrate(200);
                                }

                                // Show failure message
                                processInput();
                                mTitleText.setText(R.string.passcode_prompt_new);
                                Toast.makeText(this, R.string.passcode_enable_match_failed, Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else {
                            // Check if the new one is the same as the old
                            if (oldPasscode.equals(enteredDigits)) {
                                // Clear
                                enteredDigits = "";

                                // Show failure message
                                processInput();
                                // Reusing the current code is rejected without vibration or a
                                // recorded failure. The title keeps asking for the new code.
                                Toast.makeText(this, R.string.passcode_change_same, Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                firstEntry = enteredDigits;

                                // Clear
                                enteredDigits = "";

                                // Show new message
                                processInput();
                                mTitleText.setText(R.string.passcode_prompt_new_again);
                                return;
                            }
                        }
                    } else {
                        // Stage one uses the same verification and failure counting as
                        // AUTHENTICATE_USER.
                        if (PasscodeManager.verifyPasscode(enteredDigits)) {
                            // Clear the stored fail count
                            PasscodeManager.resetAttempts();

                            // Save the old passcode
                            oldPasscode = enteredDigits;

                            // Clear
                            enteredDigits = "";

                            // Show prompt to enter new passcode
                            processInput();
                            mTitleText.setText(R.string.passcode_prompt_new);
                            return;
                        } else {
                            // Mark failure
                            PasscodeManager.recordFailedAttempt(this);

                            // Shake the digits
                            shakeDigits();

                            // Vibrate
                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (v != null && v.hasVibrator()) {
                                v.vibrate(200);
                            }

                            // Clear
                            enteredDigits = "";
                        }
                    }
                } else if (mode == PasscodeMode.DISABLE_PASSCODE) {
                    // The passcode is disabled only after a correct entry, and the fail count is
                    // cleared first.
                    if (PasscodeManager.verifyPasscode(enteredDigits)) {
                        // Clear the stored fail count
                        PasscodeManager.resetAttempts();

                        // Disable passcode
                        PasscodeManager.disablePasscode();

                        // Notify main app that passcode was validated
                        setResult(RESULT_OK, new Intent());

                        // Return to calling activity
                        finish();
                        return;
                    } else {
                        // Mark failure
                        PasscodeManager.recordFailedAttempt(this);

                        // Shake the digits
                        shakeDigits();

                        // Vibrate
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v != null && v.hasVibrator()) {
                            v.vibrate(200);
                        }

                        // Clear
                        enteredDigits = "";
                    }
                } else {
                    // Any other mode leaves four digits in place. appendDigit then ignores further
                    // digits until one is deleted.
                    return;
                }
            } else {
                // Fewer than four digits: nothing to evaluate yet.
                return;
            }
        }
    }

    // ----------------------------
    // Behaviors

    @Override
    public void onBackPressed() {
        // Check the mode
        if (mode != PasscodeMode.AUTHENTICATE_USER) {
            // In AUTHENTICATE_USER the back key is swallowed, so the screen can only be left by a
            // correct code or by logging out.
            super.onBackPressed();
        }
    }

    /**
     * Short 25 ms tick per key, against 200 ms for a rejected code. Throws if there is no App
     * instance. The preference counts as on when it has never been set.
     */
    private void vibrateKeyPress()
    {
        // Only vibrate when in-app sounds are enabled
        if (PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean("in_app_sounds", true)) {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v != null && v.hasVibrator()) {
                v.vibrate(25);
            }
        }
    }

    /**
     * Shake amplitude is a tenth of the digits row width; a 400 px row moves 40 px each way.
     * Before layout the width is 0, so the 40 px fallback applies. Repeat count 4 with REVERSE
     * plays the 100 ms swing five times, about 500 ms in all.
     */
    private void shakeDigits()
    {
        // Calculate some variables
        float shakeDistance = mDigitsLayout.getWidth() / 10.0f;
        if (shakeDistance <= 0.1) {
            shakeDistance = 40.0f;
        }

        // Create X axis animator
        ObjectAnimator animator = ObjectAnimator.ofFloat(mDigitsLayout, "translationX", -shakeDistance, 0, shakeDistance, 0);
        animator.setRepeatCount(4);
        animator.setRepeatMode(ObjectAnimator.REVERSE);

        // Use the animation
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(100);
        animator.start();
    }

    /**
     * Accepts exactly one character; anything else throws. A digit arriving while four are entered
     * is ignored without vibration.
     */
    private void appendDigit(String digit) {
        // Validate input
        boolean singleDigit = digit.length() == 1;
        if (!singleDigit)
        {
            throw new IllegalArgumentException();
        }

        // Check for currently-full
        if (enteredDigits.length() < 4) {
            // Append it to the entered digits set
            enteredDigits += digit;

            // Vibrate
            vibrateKeyPress();

            // Process it
            processInput();
        }
    }

    // ----------------------------
    // Button Handlers

    @ClickHandler
    public void passcodeButton1() {
        appendDigit("1");
    }

    @ClickHandler
    public void passcodeButton2() {
        appendDigit("2");
    }

    @ClickHandler
    public void passcodeButton3() {
        appendDigit("3");
    }

    @ClickHandler
    public void passcodeButton4() {
        appendDigit("4");
    }

    @ClickHandler
    public void passcodeButton5() {
        appendDigit("5");
    }

    @ClickHandler
    public void passcodeButton6() {
        appendDigit("6");
    }

    @ClickHandler
    public void passcodeButton7() {
        appendDigit("7");
    }

    @ClickHandler
    public void passcodeButton8() {
        appendDigit("8");
    }

    @ClickHandler
    public void passcodeButton9() {
        appendDigit("9");
    }

    @ClickHandler
    public void passcodeButton0() {
        appendDigit("0");
    }

    /**
     * Delete on an empty entry does nothing, including no vibration.
     */
    @ClickHandler
    public void passcodeButtonDelete() {
        int len = enteredDigits.length();
        if (len > 0) {
            // Remove one character
            enteredDigits = enteredDigits.substring(0, len - 1);

            // Vibrate
            vibrateKeyPress();

            // Process what we've got
            processInput();
        }
    }

    /**
     * Logout needs confirmation. Cancel or a tap outside the dialog just dismisses it and leaves
     * the passcode screen showing.
     */
    @ClickHandler
    public void logout()
    {
        // Show alert dialog to make sure they want to logout
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.settings_action_logout_warning)
                .setPositiveButton(R.string.settings_action_logout, (dialog, which) -> App.session.logout())
                .setNegativeButton(android.R.string.cancel, null)
                .show()
                .setCanceledOnTouchOutside(true);
    }

    // ----------------------------
    // Helpers

    /**
     * Describes the mode in which this Activity should operate.
     */
    public enum PasscodeMode
    {
        /**
         * Allows the user to validate their identity by entering their passcode.  Exits immediately upon validation,
         * setting RESULT_OK for the calling Intent and finishing the Activity.
         */
        AUTHENTICATE_USER("AUTHENTICATE_USER"),

        /**
         * Allows the user to enable their passcode by entering and confirming a new code.
         */
        ENABLE_PASSCODE("ENABLE_PASSCODE"),

        /**
         * Allows the user to change their passcode after validating their existing one.
         */
        CHANGE_PASSCODE("CHANGE_PASSCODE"),

        /**
         * Allows the user to disable their passcode after validating their existing one.
         */
        DISABLE_PASSCODE("DISABLE_PASSCODE");

        /**
         * Each label equals its constant's name, and this string is what the mode extra must
         * carry.
         */
        public final String label;

        private PasscodeMode(String label) {
            this.label = label;
        }

        /**
         * Returns null when nothing matches, including for a null label, since equals(null) is
         * false.
         */
        public static PasscodeMode fromLabel(String label) {
            for (PasscodeMode m : values()) {
                if (m.label.equals(label)) {
                    return m;
                }
            }

            return null;
        }
    }
}
