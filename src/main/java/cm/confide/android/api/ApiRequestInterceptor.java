package cm.confide.android.api;

import app.AppVersion;

import cm.confide.android.model.User;

import java.io.IOException;

import o.DC;
import o.DH;
import o.Dv;
import o.cU;
import o.nn;

/**
 * Adds a Bearer Authorization header with the given token to every request, and a Public-Key
 * header when a user is signed in.
 */
final class ApiRequestInterceptor implements Dv {
    private final String accessToken;

    public ApiRequestInterceptor(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public final DH intercept(Dv.if_ chain)
            throws IOException {
        DC original = chain.ˏ;

        String authHeaderValue = "Bearer " + accessToken;

        DC.if_ requestBuilder =
                new DC.if_(original);
        requestBuilder.ˋ("Authorization", authHeaderValue);

        AppVersion app = AppVersion.getInstance();
        // The instance is checked before its user is read, so no user is treated as logged out.
        User currentUser = null == AppVersion.instance ? null : app.user;
        if (null != currentUser) {
            cU.if_ keys = cU.ˋ(currentUser.userId);
            // The Public-Key header is only added when keys exist for this user; otherwise the
            // request goes out without it.
            if (null != keys) {
                nn encoder = cU.ˏ();
                byte[] b = keys.ˊ();
                String publicKey = encoder.ˊ(b, b.length);
                requestBuilder.ˋ("Public-Key", publicKey);
            }

        }

        if (requestBuilder.ˊ == null) {
            throw new IllegalStateException("url == null");
        }
        DC request = new DC(requestBuilder);
        return chain.ˊ(request, chain.ˊ, chain.ˋ, chain.ˎ);
    }
}
