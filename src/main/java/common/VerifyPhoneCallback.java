package common;

import android.app.Activity;
import android.widget.Toast;

import cm.confide.android.App;
import cm.confide.android.KeypadActivity;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;

/**
 * The answer to a typed code: the verified user is kept and the keypad returns RESULT_OK; a wrong
 * code shows the server's error and empties the keypad for another try.
 */
public class VerifyPhoneCallback implements ServerCallback<User> {
    private final Activity activity;
    private final KeypadActivity keypad;

    public VerifyPhoneCallback(Activity activity, KeypadActivity keypad) {
        this.activity = activity;
        this.keypad = keypad;
    }

    @Override
    public void onSuccess(User user) {
        App.getInstance().setUser(user);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onFailure(ApiCallError error) {
        if (activity.isFinishing()) return;
        Toast.makeText(activity, ApiErrors.message(activity, error), Toast.LENGTH_LONG).show();
        keypad.mKeypadText.setText("");
    }
}
