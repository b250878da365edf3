/*
 * Shows a four-digit passcode pad, with an optional fingerprint screen, and acts on the entered
 * code according to a mode read from the launching intent. onCreate picks the mode, sets the
 * titles and chooses the starting layout. Each digit press goes through addDigit, which appends
 * the digit and calls updateDots. updateDots redraws the four dots and, once four digits are
 * present, runs the mode's check through PasscodeManager, finishing with RESULT_OK on success.
 * Multi-step modes keep their progress in enteredPasscode, pendingPasscode and oldPasscode across
 * calls. Fingerprint listening is started in onResume and cancelled in onPause, and
 * showingFingerprint is saved across recreation.
 */
package cm.confide.android.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import cm.confide.android.App;
import cm.confide.android.R;

import com.mattprecious.swirl.SwirlView;

import com.google.common.base.Preconditions;

import java.util.List;

import app.core.BaseActivity;
import app.core.FingerprintAuthenticator;
import app.core.FingerprintError;
import app.core.PasscodeAuthCallback;
import app.core.PasscodeManager;
import app.core.PrefsStore;

public class PasscodeActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.layout_fingerprint)
    public ViewGroup mLayoutFingerprint;
    @BindView(R.id.layout_passcode)
    public ViewGroup mLayoutPasscode;
    @BindView(R.id.swirl_view)
    public SwirlView mSwirlView;
    @BindView(R.id.fingerprint_instructions_text)
    public TextView mFingerprintInstructionsTextView;
    @BindView(R.id.fingerprint_error_text)
    public TextView mFingerprintErrorTextView;
    @BindView(R.id.title_text)
    public TextView mTitleText;
    @BindView(R.id.digits_layout)
    public View mDigitsLayout;
    @BindView(R.id.delete_button)
    public ImageButton mButtonDelete;
    @BindViews({R.id.passcode_round1, R.id.passcode_round2, R.id.passcode_round3, R.id.passcode_round4})
    public List<ImageView> roundViews;

    /**
     * True while the fingerprint layout is the visible one; it is set only through
     * setFingerprintLayout and is saved in onSaveInstanceState.
     */
    public boolean showingFingerprint;
    /**
     * Digits typed so far, never more than four; it is reset to empty after each completed step so
     * the dots start again from empty.
     */
    public String enteredPasscode = "";
    /**
     * First entry of a new passcode, held until the confirming entry is compared with it in
     * ENABLE_PASSCODE and CHANGE_PASSCODE; null means the first entry has not been made.
     */
    public String pendingPasscode;
    /**
     * The current passcode once it has been verified in CHANGE_PASSCODE; non-null means that step
     * is done, and the same code is then refused as the new one.
     */
    public String oldPasscode;

    /**
     * Set once in onCreate from the intent extra; back handling, the options menu and every branch
     * of updateDots depend on it.
     */
    public PasscodeMode passcodeMode;

    /**
     * Static entry point that changes the swirl at once, with no delay, on the given activity.
     */
    public static void showSwirlState(PasscodeActivity activity, SwirlView.State state, boolean animate) {
        activity.setSwirlState(state, animate, 0L);
    }

    /**
     * Static entry point for switching the given activity between the fingerprint and passcode
     * layouts.
     */
    public static void showFingerprintLayout(PasscodeActivity activity, boolean withFingerprint) {
        activity.setFingerprintLayout(withFingerprint);
    }

    @Override
    public void onBackPressed() {
        // In AUTHENTICATE_USER the back press is swallowed, so the prompt cannot be dismissed
        // without a passcode or fingerprint; every other mode closes normally.
        if (passcodeMode != PasscodeMode.AUTHENTICATE_USER) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_passcode);
        // Binding must come before any view field is used, since setFingerprintLayout and
        // updateDots below read the bound views.
        ButterKnife.bind(this);

        // Throws IllegalArgumentException if the launching intent lacks the mode extra.
        Preconditions
                .checkArgument(getIntent().hasExtra("PASSCODE_MODE_EXTRA"));
        String extra = getIntent().getStringExtra("PASSCODE_MODE_EXTRA");
        // Matches the extra's text against each constant's mode string; for example
        // "CHANGE_PASSCODE" gives CHANGE_PASSCODE.
        passcodeMode = PasscodeMode.getPasscodeMode(extra);

        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Start on the passcode pad; only AUTHENTICATE_USER may switch to the fingerprint layout
        // below.
        setFingerprintLayout(false);

        switch (passcodeMode) {
            case AUTHENTICATE_USER:
                if (supportActionBar != null) {
                    // The up button enabled above is turned off again here, so the authentication
                    // prompt offers no way back.
                    supportActionBar.setDisplayHomeAsUpEnabled(false);
                    supportActionBar.setHomeButtonEnabled(false);
                    supportActionBar.setTitle(R.string.passcode_authenticate_user_title);
                }
                mTitleText.setText(R.string.passcode_prompt_message);
                if (PasscodeManager.isBiometricEnabled()) {
                    // On a fresh start the fingerprint layout is shown; after recreation the saved
                    // flag decides, so a user who switched to the pad stays on it.
                    setFingerprintLayout(savedInstanceState == null || savedInstanceState.getBoolean(
                            "SHOW_FINGERPRINT_LAYOUT_STATE", false));
                }
                break;

            case ENABLE_PASSCODE:
                if (supportActionBar != null) {
                    supportActionBar.setTitle(R.string.passcode_enable_title);
                }
                mTitleText.setText(R.string.passcode_enable_message);
                break;

            case CHANGE_PASSCODE:
                if (supportActionBar != null) {
                    supportActionBar.setTitle(R.string.passcode_change_title);
                }
                mTitleText.setText(R.string.passcode_prompt_old);
                break;

            case DISABLE_PASSCODE:
                if (supportActionBar != null) {
                    supportActionBar.setTitle(R.string.passcode_disable_title);
                }
                mTitleText.setText(R.string.passcode_prompt_message);
                break;

            case TOGGLE_BIOMETRIC_AUTH:
                if (supportActionBar != null) {
                    // The title names the action the toggle will take: disable when biometric auth
                    // is on now, enable when it is off.
                    supportActionBar.setTitle(PasscodeManager.isBiometricEnabled()
                            ? R.string.passcode_disable_fingerprint_title
                            : R.string.passcode_enable_fingerprint_title);
                }
                mTitleText.setText(R.string.passcode_prompt_message);
                break;
        }

        // On large and bigger screens, let the orientation follow the device.
        int screenLayout = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Masking keeps only the size bits of screenLayout, so other flags cannot affect this
        // comparison; on smaller screens the requested orientation is left unchanged.
        if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Allow screen orientation changes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Draws four empty dots and hides the delete button for the initial empty entry.
        updateDots();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the authentication prompt inflates passcode_actions; its logout item is handled in
        // onOptionsItemSelected.
        if (passcodeMode == PasscodeMode.AUTHENTICATE_USER) {
            getMenuInflater().inflate(R.menu.passcode_actions, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // After logout the item is still passed to the superclass, so default handling such as the
        // home button still runs.
        if (id == R.id.action_logout) {
            App.session.logout();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops fingerprint listening while the activity is not in the foreground; onResume starts
        // a fresh attempt.
        PasscodeManager.getAuthenticator().cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Acts only when the fingerprint layout was showing; the passcode pad needs nothing
        // restarted.
        if (showingFingerprint) {
            if (!PasscodeManager.isBiometricEnabled()) {
                // Biometric auth is no longer enabled, so fall back to the passcode layout.
                setFingerprintLayout(false);
                return;
            }

            setFingerprintLayout(true);

            // Reset the swirl view and start a new authentication attempt.
            setSwirlState(SwirlView.State.OFF, false, 0L);
            // Going first to OFF without animation and then to ON with animation restarts the
            // swirl from a known state on every resume.
            setSwirlState(SwirlView.State.ON, true, 0L);
            // The callback is given this activity so the authentication result can be reported
            // back to it.
            FingerprintAuthenticator.AuthCallback callback = new PasscodeAuthCallback(this);
            if (!PasscodeManager.isBiometricEnabled()) {
                // Biometric auth is unavailable, so let user use PIN access.
                callback.onError(FingerprintError.UNABLE_TO_PROCESS);
            } else {
                // Register for fingerprint listener.
                PasscodeManager.getAuthenticator().authenticate(callback);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored so onCreate can restore which layout was showing after the activity is recreated.
        outState.putBoolean("SHOW_FINGERPRINT_LAYOUT_STATE", showingFingerprint);

        super.onSaveInstanceState(outState);
    }

    public final void addDigit(String digitStr, View view) {
        // Each call must add exactly one character; an empty or longer string throws
        // IllegalArgumentException.
        Preconditions.checkArgument(digitStr.length() == 1);

        // Presses after the fourth digit are ignored; by then updateDots has already acted on the
        // full code.
        if (enteredPasscode.length() < 4) {
            enteredPasscode = enteredPasscode + digitStr;

            // A null view just skips the haptic feedback.
            if (view != null) {
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }

            // When this append makes the fourth digit, updateDots also runs the check for the
            // current mode.
            updateDots();
        }
    }

    /**
     * Optionally delay changing the swirl state.
     *
     * @param state   The swirl state to show.
     * @param animate Whether to animate the change.
     * @param delayMs The delay in ms before the state change. Values less than
     *                or equal to 0 change the state immediately.
     */
    public final void setSwirlState(final SwirlView.State state, final boolean animate, long delayMs) {
        if (delayMs > 0) {
            // The no-argument Handler uses the calling thread's looper, so the delayed change runs
            // on that same thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwirlView.setState(state, animate);
                    // Text visibility is updated together with the swirl, so the error text
                    // appears exactly when the swirl shows ERROR.
                    updateFingerprintText(state);
                }
            }, delayMs);
        } else {
            mSwirlView.setState(state, animate);
            updateFingerprintText(state);
        }
    }

    /**
     * The flag is recorded before the visibility swap, so onSaveInstanceState and onResume both
     * see the layout that is actually showing.
     */
    public final void setFingerprintLayout(boolean withFingerprint) {
        showingFingerprint = withFingerprint;
        if (withFingerprint) {
            mLayoutPasscode.setVisibility(View.GONE);
            mLayoutFingerprint.setVisibility(View.VISIBLE);
        } else {
            mLayoutFingerprint.setVisibility(View.GONE);
            mLayoutPasscode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update UI with fingerprint error or instruction text depending on the swirl state.
     *
     * @param state The swirl state.
     */
    public final void updateFingerprintText(SwirlView.State state) {
        // Exactly one of the two texts is visible: the error text for ERROR, and the instructions
        // for every other state.
        mFingerprintInstructionsTextView.setVisibility(state == SwirlView.State.ERROR ? View.GONE : View.VISIBLE);
        mFingerprintErrorTextView.setVisibility(state == SwirlView.State.ERROR ? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws the dots and, at four digits, runs the check for the current mode. Branches that
     * reset enteredPasscode call updateDots again; that second call redraws empty dots and stops
     * there, because the length is then 0.
     */
    public final void updateDots() {
        int length = enteredPasscode.length();

        // Both drawables and both descriptions are looked up once per call and shared by all four
        // dots.
        Drawable emptyDrawable = getDrawable(R.drawable.passcode_round_empty);
        Drawable fullDrawable = getDrawable(R.drawable.passcode_round_full);

        String emptyDescription = getString(R.string.passcode_round_empty);
        String fullDescription = getString(R.string.passcode_round_full);

        for (int i = 0; i < roundViews.size(); i++) {
            ImageView round = roundViews.get(i);

            // Dot i is filled when i is below the entered length; for example, with "27" dots 0
            // and 1 are full and dots 2 and 3 are empty.
            if (i < length) {
                round.setImageDrawable(fullDrawable);
                round.setContentDescription(fullDescription);
            } else {
                round.setImageDrawable(emptyDrawable);
                round.setContentDescription(emptyDescription);
            }
        }

        // INVISIBLE rather than GONE keeps the delete button's space, so the layout does not shift
        // when the first digit appears.
        mButtonDelete.setVisibility(length > 0 ? View.VISIBLE : View.INVISIBLE);

        // Reached only with exactly four digits, since addDigit never appends past four.
        if (enteredPasscode.length() == 4) {
            if (passcodeMode == PasscodeMode.AUTHENTICATE_USER) {
                // On success the failure count is reset and RESULT_OK is returned to the caller.
                // On failure the attempt is recorded against this activity, the digits shake, the
                // device vibrates and the entry is cleared for another try.
                if (PasscodeManager.verifyPasscode(enteredPasscode)) {
                    PasscodeManager.resetAttempts();
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    PasscodeManager.recordFailedAttempt(PasscodeActivity.this);
                    shakeDigits();
                    vibrate();
                    enteredPasscode = "";
                    updateDots();
                }
            } else if (passcodeMode == PasscodeMode.ENABLE_PASSCODE) {
                // ENABLE_PASSCODE takes two entries: the first four digits go into
                // pendingPasscode, and the second four must match them.
                if (pendingPasscode != null) {
                    if (pendingPasscode.equals(enteredPasscode)) {
                        PasscodeManager.savePasscode(enteredPasscode);

                        // If biometric auth is possible, enable it by default.
                        if (PasscodeManager.isFingerprintAvailable()) {
                            PrefsStore.putBoolean("biometricAuthEnabled", true);
                        }

                        App.passcodeSet = null;
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        // On a mismatch both entries are dropped and the flow restarts from the
                        // first entry; for example 1234 followed by 1243 returns to the enable
                        // message.
                        pendingPasscode = null;
                        enteredPasscode = "";
                        vibrate();
                        updateDots();
                        mTitleText.setText(R.string.passcode_enable_message);
                        Toast.makeText(PasscodeActivity.this, R.string.passcode_enable_match_failed,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Holds the first entry and asks for the same digits again.
                    pendingPasscode = enteredPasscode;
                    enteredPasscode = "";
                    updateDots();
                    mTitleText.setText(R.string.passcode_prompt_message_again);
                }
            } else if (passcodeMode == PasscodeMode.CHANGE_PASSCODE) {
                // CHANGE_PASSCODE runs in three steps: verify the current code into oldPasscode,
                // take the new code into pendingPasscode, then confirm it.
                if (oldPasscode != null) {
                    if (pendingPasscode != null) {
                        if (pendingPasscode.equals(enteredPasscode)) {
                            PasscodeManager.savePasscode(enteredPasscode);
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            // A failed confirmation keeps oldPasscode, so only the new code is
                            // asked for again.
                            pendingPasscode = null;
                            enteredPasscode = "";
                            vibrate();
                            updateDots();
                            mTitleText.setText(R.string.passcode_prompt_new);
                            Toast.makeText(PasscodeActivity.this,
                                    R.string.passcode_enable_match_failed,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The new passcode has not been entered yet.
                        if (oldPasscode.equals(enteredPasscode)) {
                            // Reusing the current code as the new one is refused; pendingPasscode
                            // stays null, so the next four digits are again treated as the new
                            // code.
                            enteredPasscode = "";
                            updateDots();
                            Toast.makeText(PasscodeActivity.this, R.string.passcode_change_same,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            pendingPasscode = enteredPasscode;
                            enteredPasscode = "";
                            updateDots();
                            mTitleText.setText(R.string.passcode_prompt_new_again);
                        }
                    }
                } else {
                    // The current passcode has not been verified yet.
                    if (PasscodeManager.verifyPasscode(enteredPasscode)) {
                        PasscodeManager.resetAttempts();
                        // Storing the verified code marks step one as done for the later calls.
                        oldPasscode = enteredPasscode;
                        enteredPasscode = "";
                        updateDots();
                        mTitleText.setText(R.string.passcode_prompt_new);
                    } else {
                        PasscodeManager.recordFailedAttempt(PasscodeActivity.this);
                        shakeDigits();
                        vibrate();
                        enteredPasscode = "";
                        updateDots();
                    }
                }
            } else if (passcodeMode == PasscodeMode.DISABLE_PASSCODE) {
                // After verification, disabling resets attempts, zeroes attemptCount, and removes
                // the stored passcode data, the attempt count and the biometric flag before
                // returning RESULT_OK.
                if (PasscodeManager.verifyPasscode(enteredPasscode)) {
                    PasscodeManager.resetAttempts();
                    PasscodeManager.attemptCount = 0;
                    PrefsStore.remove("passcodeData");
                    PrefsStore.remove("incorrectPasscodeAttempts");
                    PrefsStore.remove("biometricAuthEnabled");
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    PasscodeManager.recordFailedAttempt(PasscodeActivity.this);
                    shakeDigits();
                    vibrate();
                    enteredPasscode = "";
                    updateDots();
                }
            } else if (passcodeMode == PasscodeMode.TOGGLE_BIOMETRIC_AUTH) {
                if (PasscodeManager.verifyPasscode(enteredPasscode)) {
                    PasscodeManager.resetAttempts();
                    // The flag is flipped from its current value, so this one mode turns biometric
                    // auth either on or off, and verification comes first in both cases.
                    PrefsStore.putBoolean("biometricAuthEnabled",
                            !PasscodeManager.isBiometricEnabled());
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    PasscodeManager.recordFailedAttempt(PasscodeActivity.this);
                    shakeDigits();
                    vibrate();
                    enteredPasscode = "";
                    updateDots();
                }
            }
        }
    }

    /**
     * Animate the passcode digits entry layout to emulate a "bad password" shake effect.
     */
    public final void shakeDigits() {
        // The shake distance is a tenth of the layout width; for example, a 320 px wide layout
        // moves 32 px each way.
        float distance = mDigitsLayout.getWidth() / 10f;
        float fallbackDistance = 40f;

        if (distance <= .1) {
            distance = fallbackDistance; // Layout has no width yet, use a fixed distance.
        }

        // Moves left, back, right and back again. With REVERSE and a repeat count of 4 the
        // sequence plays five times in alternating direction, 100 ms each, about 500 ms in total.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mDigitsLayout, "translationX",
                -distance, 0, distance, 0);
        animator.setRepeatCount(4);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(100);
        animator.start();
    }

    /**
     * Vibrate the device for a fixed time period.
     */
    public final void vibrate() {
        final Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // The service may be missing or report no vibrator hardware; in that case nothing happens.
        if (vibrator != null && vibrator.hasVibrator()) {
            // API 26 and later use a one-shot VibrationEffect, and older versions use the
            // millisecond overload; both vibrate for 200 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(200);
            }
        }
    }

    /**
     * Each constant's mode string equals its name, and getPasscodeMode compares the intent extra
     * against these strings.
     */
    public enum PasscodeMode {
        AUTHENTICATE_USER("AUTHENTICATE_USER"),
        ENABLE_PASSCODE("ENABLE_PASSCODE"),
        CHANGE_PASSCODE("CHANGE_PASSCODE"),
        DISABLE_PASSCODE("DISABLE_PASSCODE"),
        TOGGLE_BIOMETRIC_AUTH("TOGGLE_BIOMETRIC_AUTH");

        public final String mode;

        PasscodeMode(String mode) {
            this.mode = mode;
        }

        public static PasscodeMode getPasscodeMode(String passcodeModeString) {
            for (PasscodeMode mode : PasscodeMode.values()) {
                if (mode.getMode().equals(passcodeModeString)) {
                    return mode;
                }
            }

            // Reached for an unknown or null string, since equals on each mode string is false for
            // both.
            return null;
        }

        public String getMode() {
            return mode;
        }
    }
}
