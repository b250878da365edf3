package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import cm.confide.android.App;
import cm.confide.android.activities.PasscodeActivity;

/**
 * Puts the passcode gate (PasscodeActivity in AUTHENTICATE_USER mode) in front of the app each
 * time the app comes to the foreground with a passcode set, unless App.suppressLockFor asked to
 * skip this return (the app left for the camera or a picker).
 */
public class PasscodeLock implements Application.ActivityLifecycleCallbacks {
    /** Elapsed-realtime until which a return to the foreground does not lock. */
    private long suppressedUntil;

    private int startedActivities;

    public void suppressFor(long millis) {
        suppressedUntil = SystemClock.elapsedRealtime() + millis;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ > 0) {
            return;
        }
        boolean suppressed = SystemClock.elapsedRealtime() < suppressedUntil;
        suppressedUntil = 0;
        if (App.passcodeSet == null) {
            App.passcodeSet = PasscodeManager.hasPasscode();
        }
        if (App.passcodeSet && !suppressed && !(activity instanceof PasscodeActivity)
                && !(activity instanceof cm.confide.android.PasscodeActivity)) {
            activity.startActivity(new Intent(activity, PasscodeActivity.class).putExtra("PASSCODE_MODE_EXTRA",
                    PasscodeActivity.PasscodeMode.AUTHENTICATE_USER.getMode()));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            // Read the passcode state again on the next return.
            App.passcodeSet = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
