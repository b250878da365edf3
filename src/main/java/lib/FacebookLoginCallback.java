package lib;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Takes the Facebook login's result: a login is linked to the user's account, an error is shown,
 * and a cancelled login leaves the screen as it is.
 */
public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    private final FacebookConnector connector;
    private final FacebookSessionCallback callback;

    public FacebookLoginCallback(FacebookConnector connector, FacebookSessionCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onSuccess(LoginResult result) {
        connector.link(result.getAccessToken(), callback);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        callback.onError();
    }
}
