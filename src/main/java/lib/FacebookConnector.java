package lib;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

import cm.confide.android.App;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;

/**
 * The app's link to Facebook: starts and ends the Facebook login, and links the account the login
 * gives to the user's account on the server.
 */
public final class FacebookConnector {
    /** Read access the app asks for: the profile and the friends who use the app. */
    static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");

    private static final FacebookConnector instance = new FacebookConnector();

    private FacebookConnector() {
    }

    public static FacebookConnector getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    /** Logs out of Facebook, so that the next login starts afresh. */
    public static void closeSession() {
        LoginManager.getInstance().logOut();
    }

    /** Starts the Facebook login from this activity; its result comes back to the activity. */
    public static void openSession(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, READ_PERMISSIONS);
    }

    /** Sends the login's token to the server, which links the Facebook account to the user. */
    public void link(AccessToken token, final FacebookSessionCallback callback) {
        App.getApi().connectFacebook(token.getToken(), new ServerCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
                callback.onConnected();
            }

            @Override
            public void onFailure(ApiCallError error) {
                callback.onError();
            }
        });
    }
}
