/*
 * Holds one queued POST as its path plus an optional token and runs it on demand. execute picks
 * the token, builds a one-off Retrofit service whose client adds that token as a Bearer header,
 * and enqueues the call with the caller's callback wrapped in Api.ApiCallback.
 */
package cm.confide.android.api;

import cm.confide.android.App;
import cm.confide.android.model.ApiResult;

import com.google.gson.annotations.SerializedName;
import com.squareup.tape.Task;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * A RetryForeverTask is a queued post to an encoded path that is retried until it succeeds.
 * <p/>
 * It carries all necessary info for the server call except authentication: the access token is only stored when
 * the user logs out, otherwise the current one is used.
 */
public class RetryForeverTask implements Task<ServerCallback<ApiResult>> {

    /**
     * New tasks start without a token, so they use whatever token is current when they run.
     */
    RetryForeverTask(String encodedPath) {
        this.encodedPath = encodedPath;
        this.accessToken = null;
    }

    /**
     * The serialized names are how queued tasks are stored on disk; renaming them would stop
     * existing entries from loading their values.
     */
    @SerializedName("encodedPath")
    private final String encodedPath;

    @SerializedName("accessToken")
    String accessToken;

    @Override
    public void execute(final ServerCallback<ApiResult> callback) {
        String usableAccessToken;

        if (null == accessToken) {
            if (null == App.getApi()) {
                // With no stored token and no Api instance there is nothing to authenticate with,
                // so the task fails with a null error.
                callback.onFailure(null);
                return;
            } else {
                usableAccessToken = App.getApi().accessToken;
            }
        } else {
            usableAccessToken = accessToken;
        }

        ApiService service = getApiService(usableAccessToken);

        Api.ApiCallback<ApiResult> apiCallback = new Api.ApiCallback<>(callback);

        // encoded = true puts the path into the URL as given, so slashes and escapes in it are not
        // escaped again.
        Call<ApiResult> call = service.idempotentPost(encodedPath);

        call.enqueue(apiCallback);
    }

    interface ApiService {
        @POST("/{encodedPath}")
        Call<ApiResult> idempotentPost(@Path(value = "encodedPath", encoded = true) String encodedPath);
    }

    /**
     * A new client and Retrofit instance are built on every run, since the token is fixed into the
     * interceptor.
     */
    private ApiService getApiService(final String accessToken) {
        OkHttpClient.Builder builder = SharedApi.getSharedOkHttpClientBuilder();
        Interceptor addAuth = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain)
                    throws IOException {
                Request original = chain.request();

                String authHeaderValue = "Bearer " + accessToken;

                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.header("Authorization", authHeaderValue);
                Request request = requestBuilder.build();

                return chain.proceed(request);
            }
        };
        builder.addInterceptor(addAuth);
        OkHttpClient okHttpClient = builder.build();

        Retrofit.Builder retrofitBuilder = SharedApi.getSharedRetrofitBuilder(okHttpClient);
        retrofitBuilder.addConverterFactory(SharedApi.DEFAULT_GSON_CONVERTER);

        Retrofit retrofit = retrofitBuilder.build();

        return retrofit.create(ApiService.class);
    }
}
