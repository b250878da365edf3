/*
 * Adds credentials to each outgoing request: the stored access token as a Bearer Authorization
 * header and, while a user is signed in, that user's encoded public key as a Public-Key header.
 */
package cm.confide.android.api;

import cm.confide.android.App;
import cm.confide.android.model.User;
import cm.confide.android.util.Crypto;

import java.io.IOException;

import o.ByteEncoding;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class ApiRequestInterceptor implements Interceptor {
    private final String accessToken;

    public ApiRequestInterceptor(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain)
            throws IOException {
        Request original = chain.request();

        String authHeaderValue = "Bearer " + accessToken;

        Request.Builder requestBuilder = original.newBuilder();
        // header() replaces any Authorization value the request already carries rather than adding
        // a second one.
        requestBuilder.header("Authorization", authHeaderValue);

        App app = App.getInstance();
        User currentUser = null == App.instance ? null : app.currentUser;
        if (null != currentUser) {
            Crypto.PublicKey keys = Crypto.getOrCreateKeyPair(currentUser.userId);
            // When no key object comes back for the user, the request goes out with only the
            // Authorization header.
            if (null != keys) {
                ByteEncoding.Standard encoder = Crypto.getKeyCodec();
                byte[] b = keys.encode();
                String publicKey = encoder.encode(b, b.length);
                requestBuilder.header("Public-Key", publicKey);
            }

        }

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
