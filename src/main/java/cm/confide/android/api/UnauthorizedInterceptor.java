/*
 * Watches every response and, on HTTP 401, tells the App instance that the session is
 * unauthorized. It passes a flag that is true only when the JSON body's "Reason" equals
 * PUBLIC_KEY_REVOKED. The response is always returned unchanged to the caller.
 */
package cm.confide.android.api;

import java.io.IOException;

import cm.confide.android.App;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UnauthorizedInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Every 401 reaches onUnauthorized, even when the body is missing, is not JSON or has no
        // Reason.
        if (response.code() == 401) {
            // Not authorized
            boolean publicKeyRevoked = false;
            // Peeked, not read: the caller still gets the 401 body.
            ResponseBody body = response.peekBody(Long.MAX_VALUE);
            if (body != null) {
                try {
                    // If "Reason" is absent, getString throws JSONException, so the flag stays
                    // false.
                    JSONObject json = new JSONObject(body.string());
                    String reason = json.getString("Reason");
                    if (reason != null && reason.equals("PUBLIC_KEY_REVOKED")) {
                        publicKeyRevoked = true;
                    }
                } catch (JSONException e) {
                    // Ignore
                }
            }
            App.getInstance().onUnauthorized(publicKeyRevoked);
        }
        return response;
    }

}
