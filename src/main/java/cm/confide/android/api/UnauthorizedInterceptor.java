package cm.confide.android.api;

import java.io.IOException;

import o.DH;
import o.DI;
import o.Dv;
import o.AppVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class UnauthorizedInterceptor implements Dv {

    @Override
    public DH intercept(if_ chain) throws IOException {
        DH response = chain.ˊ(chain.ˏ, chain.ˊ, chain.ˋ, chain.ˎ);
        // The response is fetched first and returned unchanged. Only a 401 triggers the extra
        // check.
        if (response.ˎ == 401) {
            // Not authorized
            boolean publicKeyRevoked = false;
            DI body = response.ʼ;
            if (body != null) {
                try {
                    JSONObject json = new JSONObject(body.ˏ());
                    String reason = json.getString("Reason");
                    if (reason != null && reason.equals("PUBLIC_KEY_REVOKED")) {
                        publicKeyRevoked = true;
                    }
                } catch (JSONException e) {
                    // Ignore
                }
            }
            // This runs on every 401. The flag stays false when the body is missing, is not JSON,
            // or has no "Reason".
            AppVersion.ˊ().ˊ(publicKeyRevoked);
        }
        return response;
    }

}
