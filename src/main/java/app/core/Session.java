package app.core;

import android.content.Intent;
import android.content.SharedPreferences;

import cm.confide.android.App;
import cm.confide.android.WelcomeActivity;
import cm.confide.android.util.Crypto;
import cm.confide.android.api.Api;
import cm.confide.android.api.OAuth;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.TokenResponse;
import cm.confide.android.model.User;

import com.google.gson.Gson;

/**
 * The logged-in session: the access token from api/OAuth, kept with the user in the app's
 * preferences so that a restart keeps it.
 */
public class Session {
    static final String TOKEN_KEY = "accessToken";
    static final String USER_KEY = "currentUser";

    public final String accessToken;

    private Session(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Opens the session for a new token: stores it, makes the Api client and fetches the user,
     * whom the callback (may be null) then gets.
     */
    public static Session start(String accessToken, final ServerCallback<User> callback) {
        App.getPreferences().edit().putString(TOKEN_KEY, accessToken).apply();
        Session session = open(accessToken);
        App.getApi().getCurrentUser(new ServerCallback<User>() {
            @Override
            public void onSuccess(User user) {
                App.instance.setUser(user);
                if (callback != null) callback.onSuccess(user);
            }

            @Override
            public void onFailure(ApiCallError error) {
                if (callback != null) callback.onFailure(error);
            }
        });
        return session;
    }

    /** Logs in with a user name (email or phone) and password through api/OAuth, then starts the session. */
    public static void login(String username, String password, final ServerCallback<User> callback) {
        OAuth.login(username, password, new ServerCallback<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse token) {
                start(token.accessToken, callback);
            }

            @Override
            public void onFailure(ApiCallError error) {
                callback.onFailure(error);
            }
        });
    }

    /** Reopens the stored session, if any, when the app starts. */
    public static void restore() {
        String token = App.getPreferences().getString(TOKEN_KEY, null);
        App.session = null;
        App.api = null;
        if (token != null) {
            open(token);
            String json = App.getPreferences().getString(USER_KEY, null);
            App.instance.currentUser = json == null ? null : new Gson().fromJson(json, User.class);
        }
    }

    /** Keeps the signed-in user with the token. */
    public static void storeUser(User user) {
        App.getPreferences().edit().putString(USER_KEY, new Gson().toJson(user)).apply();
    }

    private static Session open(String accessToken) {
        Session session = new Session(accessToken);
        App.session = session;
        App.api = new Api(accessToken);
        return session;
    }

    /**
     * Logs the user out: ends the session, turns the passcode off and leads to the app's start, the
     * welcome screens, in a fresh task, so that no screen of the old session stays behind them.
     */
    public void logout() {
        if (App.session != this) return;
        end();
        PasscodeManager.disablePasscode();
        App.instance.startActivity(new Intent(App.instance, WelcomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Ends the session: queued posts keep this token to finish with, and the token and user are
     * forgotten.
     */
    public void end() {
        if (App.session != this) return;
        App.getQueue().logout(accessToken);
        SharedPreferences.Editor editor = App.getPreferences().edit();
        editor.remove(TOKEN_KEY).remove(USER_KEY).apply();
        App.session = null;
        App.api = null;
        App.instance.currentUser = null;
        Crypto.clearCachedKeyPair();
    }
}
