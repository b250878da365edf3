package lib;

import android.app.Activity;
import android.widget.Toast;

import cm.confide.android.R;

/**
 * The Facebook intro's end of a login: once the account is linked the intro is done; on an error
 * it stays, with the error shown, for another try or a skip.
 */
public final class FacebookSessionCallback {
    private final Activity activity;

    public FacebookSessionCallback(Activity activity) {
        this.activity = activity;
    }

    void onConnected() {
        activity.finish();
    }

    void onError() {
        Toast.makeText(activity, R.string.facebook_intro_error, Toast.LENGTH_LONG).show();
    }
}
