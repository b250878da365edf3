/*
 * When the verification screen is destroyed, clears its handler's queued work so the poll of the
 * user stops running after the screen is gone.
 */
package common;

import android.os.Handler;

import app.ActivityDelegate;

import cm.confide.android.VerifyUserActivity;

/** Stops VerifyUserActivity's poll of the user when the screen goes. */
public class VerifyUserDelegate extends ActivityDelegate {
    private final VerifyUserActivity activity;

    public VerifyUserDelegate(VerifyUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        Handler handler = VerifyUserActivity.getHandler(activity);
        // A null token removes every pending callback and message; a null handler is skipped.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }
}
