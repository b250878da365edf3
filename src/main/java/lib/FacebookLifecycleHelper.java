package lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

/**
 * Ties a screen to the Facebook login: the screen hands it its lifecycle, and the login's result,
 * which arrives in onActivityResult, goes to the callback.
 */
public final class FacebookLifecycleHelper {
    private final Activity activity;
    private final FacebookSessionCallback callback;
    private CallbackManager callbackManager;

    public FacebookLifecycleHelper(Activity activity, FacebookSessionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        FacebookConnector.initialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookLoginCallback(FacebookConnector.getInstance(), callback));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** The login keeps no state of its own between these: its result comes in onActivityResult. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
