package cm.confide.android.api;

import android.util.Base64;

import app.ApiConfig;

import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.TokenResponse;

import java.io.IOException;
import java.lang.reflect.Proxy;

import o.DC;
import o.DH;
import o.Dv;
import o.Dy;
import o.FG;
import o.GE;
import o.Ga;
import o.Gb;
import o.Gd;
import o.Gs;
import o.Gu;

/**
 * Token endpoint client authenticated with the app's client credentials rather than a user token.
 */
public class OAuth {
    public interface OAuthService {
        @Gu
        @GE(ˊ = "/token?grant_type=password")
        FG<TokenResponse> login(@Gs(ˊ = "username") String username,
                                @Gs(ˊ = "password") String password);
    }

    private static Dy oauthOKHttpClient;
    private static Ga oauthAdapter;

    static {
        // This block must stay above the INSTANCE block: static initializers run in source order
        // and INSTANCE needs oauthAdapter built.
        Dy.if_ builder = SharedApi.getSharedOkHttpClientBuilder();
        Dv addAuth = new Dv() {
            @Override
            public final DH intercept(Dv.if_ chain)
                    throws IOException {
                // NO_WRAP keeps the Base64 output on one line; a line break inside a header value
                // would make it invalid.
                String authHeaderValue = "Basic " + Base64.encodeToString(
                        (ApiConfig.CLIENT_ID + ":" + ApiConfig.CLIENT_SECRET).getBytes(), Base64.NO_WRAP);
                DC original = chain.ˏ;
                DC.if_ requestBuilder =
                        new DC.if_(original);
                requestBuilder.ˋ("Authorization", authHeaderValue);
                if (requestBuilder.ˊ == null) {
                    throw new IllegalStateException("url == null");
                }
                DC request = new DC(requestBuilder);

                return chain.ˊ(request, chain.ˊ, chain.ˋ, chain.ˎ);
            }
        };
        // The client is built from the shared builder with this interceptor added, so only token
        // requests carry the Basic header.
        builder.ᐝ.add(addAuth);
        oauthOKHttpClient = new Dy(builder);
        Ga.if_ retrofitBuilder = SharedApi.getSharedRetrofitBuilder(oauthOKHttpClient);
        retrofitBuilder.ˎ.add(Gd.ˊ(SharedApi.OAUTH_GSON_CONVERTER, "factory == null"));

        oauthAdapter = retrofitBuilder.ˊ();
    }

    private static final OAuthService INSTANCE;

    static {
        Gd.ˊ(OAuthService.class);
        INSTANCE = (OAuthService) Proxy.newProxyInstance(OAuthService.class.getClassLoader(),
                new Class[]{OAuthService.class}, new Gb(oauthAdapter, OAuthService.class));
    }


    private OAuth() {

    }

    public static OAuthService getInstance() {
        return INSTANCE;
    }

    /**
     * Adapts the call to a ServerCallback so callers get one onSuccess or onFailure per login,
     * whether the failure is an error response or a transport error.
     */
    public static void login(String email, String password, final ServerCallback<TokenResponse> callback) {
        OAuth.getInstance().login(email, password).ˊ(new AbstractCallback<TokenResponse>() {
            @Override
            public final void onSuccess(TokenResponse data) {
                callback.onSuccess(data);
            }

            @Override
            public final void onFailure(ApiCallError error) {
                callback.onFailure(error);
            }
        });
    }
}
