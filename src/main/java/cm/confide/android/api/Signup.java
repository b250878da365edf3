/*
 * Sends the signup and forgot-password form posts. Each static call constructs a new Signup, whose
 * constructor builds a fresh OkHttp client and Retrofit from SharedApi with the UpperCamelCase
 * converter. The call is then enqueued asynchronously, and its success or failure is passed
 * straight to the caller's ServerCallback. Signup also sends the device language and, for a
 * pending one-way invite, the inviter's username.
 */
package cm.confide.android.api;

import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;
import cm.confide.android.model.DeepLinkAction;
import cm.confide.android.model.User;

import java.util.Locale;

import app.core.InviteStore;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class Signup {

    /**
     * Every call builds a new client, with its own pinning, headers and TLS setup, from SharedApi.
     */
    public static Retrofit getRetrofit() {
        OkHttpClient.Builder clientBuilder = SharedApi.getSharedOkHttpClientBuilder();

        Retrofit.Builder retrofitBuilder = SharedApi.getSharedRetrofitBuilder(clientBuilder.build());

        GsonConverterFactory gsonConverter = SharedApi.DEFAULT_GSON_CONVERTER;
        retrofitBuilder.addConverterFactory(gsonConverter);

        return retrofitBuilder.build();
    }

    public static void signup(String firstName, String lastName, String email, String phone, String password, final ServerCallback<User> callback) {
        Locale locale = Locale.getDefault();
        // Only the ISO language code is sent, e.g. "en" for an en_US default locale.
        String language = locale.getLanguage();

        String inviterUsername = null;
        DeepLinkAction action = InviteStore.getPendingInvite();
        if (action != null) {
            // Only a OneWayInvite supplies inviterUsername. Other invite types leave it null, and
            // Retrofit omits a @Field whose value is null.
            switch (action.type) {
                case OneWayInvite:
                    inviterUsername = action.inviterUsername;
                    break;
            }
        }

        // enqueue returns at once; the ServerCallback is invoked later, after the server responds
        // or the call fails.
        new Signup().apiService.signup(firstName, lastName, email, phone, password, language, inviterUsername).enqueue(new AbstractCallback<User>() {
            @Override
            public void onSuccess(User result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(ApiCallError error) {
                callback.onFailure(error);
            }
        });
    }

    public static void forgotPassword(String email, String phone, final ServerCallback<ApiResult> callback) {
        new Signup().apiService.forgotPassword(email, phone).enqueue(new AbstractCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(ApiCallError error) {
                callback.onFailure(error);
            }
        });
    }

    private final ApiService apiService;

    /**
     * Each instance gets its own Retrofit and service proxy, so the static helpers pay this setup
     * cost on every call.
     */
    public Signup() {
        Retrofit retrofit = getRetrofit();
        apiService = retrofit.create(ApiService.class);
    }

    public interface ApiService {

        /**
         * Form field names are sent exactly as written; the Gson naming policy applies only to the
         * JSON response body.
         */
        @POST("/users/create")
        @FormUrlEncoded
        Call<User> signup(@Field("firstName") String firstName, @Field("lastName") String lastName, @Field("email") String email, @Field("phone") String phone, @Field("password") String password, @Field("language") String language, @Field("inviterUsername") String inviterUsername);

        /** The newer signup form's: the pending invite as inviteCode, and the flag that the form sets once its confirmation dialog is accepted. */
        @POST("/users/create")
        @FormUrlEncoded
        Call<User> signup(@Field("firstName") String firstName, @Field("lastName") String lastName, @Field("email") String email, @Field("phone") String phone, @Field("password") String password, @Field("language") String language, @Field("inviteCode") String inviteCode, @Field("confirmed") boolean confirmed);

        /**
         * Either email or phone may be null, in which case that field is left out of the form.
         */
        @POST("/users/forgotpassword")
        @FormUrlEncoded
        Call<ApiResult> forgotPassword(@Field("email") String email, @Field("phone") String phone);

    }

}
