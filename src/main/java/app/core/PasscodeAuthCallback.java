package app.core;

import android.app.Activity;
import android.content.Intent;

import cm.confide.android.activities.PasscodeActivity;

import com.mattprecious.swirl.SwirlView;

/**
 * Fingerprint outcome on the passcode gate: a match unlocks like the right passcode, an
 * unrecognised finger flashes the error state and listens again, and an error falls back to the
 * keypad.
 */
public class PasscodeAuthCallback implements FingerprintAuthenticator.AuthCallback {
    /** How long the error state shows before the swirl listens again. */
    private static final long ERROR_SHOWN_MS = 1300L;

    private final PasscodeActivity activity;

    public PasscodeAuthCallback(PasscodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        PasscodeManager.resetAttempts();
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }

    @Override
    public void onFailure() {
        PasscodeActivity.showSwirlState(activity, SwirlView.State.ERROR, true);
        activity.setSwirlState(SwirlView.State.ON, true, ERROR_SHOWN_MS);
    }

    @Override
    public void onError(FingerprintError error) {
        PasscodeActivity.showSwirlState(activity, SwirlView.State.ERROR, true);
        PasscodeActivity.showFingerprintLayout(activity, false);
    }
}
