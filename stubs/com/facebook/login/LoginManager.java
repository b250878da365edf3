// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager): the called members
// only. There is no Facebook app or web dialog here: a login starts an activity for the action
// LOGIN_ACTION for result, and whatever answers it (a test, in the role of the Facebook app) returns
// RESULT_OK with the extras EXTRA_ACCESS_TOKEN and EXTRA_USER_ID, RESULT_OK with EXTRA_ERROR, or
// RESULT_CANCELED. The registered callback gets onSuccess, onError or onCancel accordingly.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    private AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The token of the last login, or null when logged out. */
    public synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.handlers().put(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.getStringExtra(EXTRA_ERROR) != null) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN),
                            data.getStringExtra(EXTRA_USER_ID));
                    synchronized (LoginManager.this) {
                        currentAccessToken = token;
                    }
                    ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
                    callback.onSuccess(new LoginResult(token,
                            new LinkedHashSet<>(granted != null ? granted : new ArrayList<String>())));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public synchronized void logOut() {
        currentAccessToken = null;
    }
}
