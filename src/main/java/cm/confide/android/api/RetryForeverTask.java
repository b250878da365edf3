package cm.confide.android.api;

import app.AppVersion;

import cm.confide.android.model.ApiResult;

import java.io.IOException;
import java.lang.reflect.Proxy;

import o.DC;
import o.DH;
import o.Dv;
import o.Dy;
import o.FG;
import o.GE;
import o.GI;
import o.Ga;
import o.Gb;
import o.Gd;
import o.pj;
import o.wG;

/**
 * A RetryForeverTask is a queued post to an encoded path that is retried until it succeeds.
 * <p/>
 * It carries all necessary info for the server call except authentication: the access token is only stored when
 * the user logs out, otherwise the current one is used.
 */
public class RetryForeverTask implements wG<ServerCallback<ApiResult>> {

    /**
     * New tasks carry no token, so they use whatever token is current when they run.
     */
    RetryForeverTask(String encodedPath) {
        this.encodedPath = encodedPath;
        this.accessToken = null;
    }

    @pj(ˊ = "encodedPath")
    private final String encodedPath;

    /**
     * Package-private so RetryForeverTaskQueue.logout can attach the token that was valid when the
     * task was queued.
     */
    @pj(ˊ = "accessToken")
    String accessToken;

    @Override
    public void execute(final ServerCallback<ApiResult> callback) {
        String usableAccessToken;

        // A stored token always wins over the current one; with neither a stored token nor an Api,
        // the task fails with a null error and no request is made.
        if (null == accessToken) {
            if (null == AppVersion.getApi()) {
                callback.onFailure(null);
                return;
            } else {
                usableAccessToken = AppVersion.getApi().accessToken;
            }
        } else {
            usableAccessToken = accessToken;
        }

        // A new HTTP client is built on every execution because the token can differ between
        // tasks.
        ApiService service = getApiService(usableAccessToken);

        Api.ApiCallback apiCallback = new Api.ApiCallback(callback);

        FG<ApiResult> apiResultFG = service.idempotentPost(encodedPath);

        apiResultFG.ˊ(apiCallback);
    }

    interface ApiService {
        @GE(ˊ = "/{encodedPath}")
        FG<ApiResult> idempotentPost(@GI(ˊ = "encodedPath", ˋ = true) String encodedPath);
    }

    /**
     * Builds a one-off service whose interceptor adds a Bearer header with the given token to
     * every request.
     */
    private ApiService getApiService(final String accessToken) {
        Dy.if_ builder = SharedApi.getSharedOkHttpClientBuilder();
        Dv addAuth = new Dv() {
            @Override
            public DH intercept(Dv.if_ chain)
                    throws IOException {
                DC original = chain.ˏ;

                String authHeaderValue = "Bearer " + accessToken;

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
        builder.ᐝ.add(addAuth);
        Dy okHttpClient = new Dy(builder);

        Ga.if_ retrofitBuilder = SharedApi.getSharedRetrofitBuilder(okHttpClient);
        retrofitBuilder.ˎ.add(Gd.ˊ(SharedApi.DEFAULT_GSON_CONVERTER, "factory == null"));

        Ga retrofit = retrofitBuilder.ˊ();

        Gd.ˊ(ApiService.class);

        return (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class[]{ApiService.class},
                new Gb(retrofit, ApiService.class));
    }
}
