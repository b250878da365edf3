/*
 * Provides a Retrofit service for the password-grant token call, on its own HTTP client that signs
 * each request with the app's client credentials as HTTP Basic auth. The client and adapter are
 * built once in a static block. login enqueues the call and forwards the outcome to a
 * ServerCallback.
 */
package cm.confide.android.api;

import android.util.Base64;

import app.ApiConfig;

import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.TokenResponse;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class OAuth {
    public interface OAuthService {
        @FormUrlEncoded
        @POST("/token?grant_type=password")
        Call<TokenResponse> login(@Field("username") String username,
                                  @Field("password") String password);
    }

    private static OkHttpClient oauthOKHttpClient;
    private static Retrofit oauthAdapter;

    static {
        // Static blocks run in source order, so this one must stay above the block that creates
        // INSTANCE from oauthAdapter.
        OkHttpClient.Builder builder = SharedApi.getSharedOkHttpClientBuilder();
        Interceptor addAuth = new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain)
                    throws IOException {
                // The id and secret are joined with a colon and Base64 encoded; NO_WRAP keeps the
                // value free of line breaks, which a header value cannot contain.
                String authHeaderValue = "Basic " + Base64.encodeToString(
                        (ApiConfig.CLIENT_ID + ":" + ApiConfig.CLIENT_SECRET).getBytes(), Base64.NO_WRAP);
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.header("Authorization", authHeaderValue);
                Request request = requestBuilder.build();

                return chain.proceed(request);
            }
        };
        builder.addInterceptor(addAuth);
        oauthOKHttpClient = builder.build();
        Retrofit.Builder retrofitBuilder = SharedApi.getSharedRetrofitBuilder(oauthOKHttpClient);
        // Uses the OAuth Gson converter rather than the default one that RetryForeverTask uses.
        retrofitBuilder.addConverterFactory(SharedApi.OAUTH_GSON_CONVERTER);

        oauthAdapter = retrofitBuilder.build();
    }

    private static final OAuthService INSTANCE;

    static {
        INSTANCE = oauthAdapter.create(OAuthService.class);
    }


    private OAuth() {

    }

    public static OAuthService getInstance() {
        return INSTANCE;
    }

    public static void login(String email, String password, final ServerCallback<TokenResponse> callback) {
        // AbstractCallback turns error statuses and network failures into ApiCallError, so
        // callback gets exactly one of its two methods per login.
        OAuth.getInstance().login(email, password).enqueue(new AbstractCallback<TokenResponse>() {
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
