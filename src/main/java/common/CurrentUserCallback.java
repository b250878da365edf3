package common;

import android.os.Handler;

import cm.confide.android.App;
import cm.confide.android.VerifyUserActivity;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;

/**
 * VerifyUserActivity's poll of the user (a link in the verification mail verifies on the server):
 * a verified user ends the screen; otherwise the user is asked for again after a while.
 */
public class CurrentUserCallback implements ServerCallback<User> {
    static final long POLL_MILLIS = 10000;
    private final VerifyUserActivity activity;

    public CurrentUserCallback(VerifyUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(User user) {
        if (activity.isFinishing()) return;
        App.getInstance().setUser(user);
        if (user.verified) {
            VerifyUserActivity.finishVerified(activity);
        } else {
            pollAgain();
        }
    }

    @Override
    public void onFailure(ApiCallError error) {
        if (!activity.isFinishing()) pollAgain();
    }

    private void pollAgain() {
        Handler handler = VerifyUserActivity.getHandler(activity);
        if (handler != null) handler.postDelayed(() -> VerifyUserActivity.refreshCurrentUser(activity), POLL_MILLIS);
    }
}
