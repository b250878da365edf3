package cm.confide.android.api;

import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;
import cm.confide.android.model.DeepLinkAction;
import cm.confide.android.model.User;

import java.lang.reflect.Proxy;
import java.util.Locale;

import o.Dy;
import o.FG;
import o.GE;
import o.Ga;
import o.Gb;
import o.Gd;
import o.Gn;
import o.Gs;
import o.Gu;
import o.cX;

public class Signup {

    /**
     * Every call builds a new client and a new Retrofit instance from the shared defaults.
     */
    public static Ga getRetrofit() {
        Dy.if_ clientBuilder = SharedApi.getSharedOkHttpClientBuilder();

        Ga.if_ retrofitBuilder = SharedApi.getSharedRetrofitBuilder(new Dy(clientBuilder));

        Gn gsonConverter = SharedApi.DEFAULT_GSON_CONVERTER;
        // The default converter maps fields in upper camel case.
        retrofitBuilder.ˎ.add(Gd.ˊ(gsonConverter, "factory == null"));

        return retrofitBuilder.ˊ();
    }

    public static void signup(String firstName, String lastName, String email, String phone, String password, final ServerCallback<User> callback) {
        Locale locale = Locale.getDefault();
        // This is the device's language code, for example "en".
        String language = locale.getLanguage();

        String inviterUsername = null;
        // The inviter is sent only for a OneWayInvite action. With no action or any other type, it
        // stays null.
        DeepLinkAction action = cX.ˊ();
        if (action != null) {
            switch (action.type) {
                case OneWayInvite:
                    inviterUsername = action.inviterUsername;
                    break;
            }
        }

        // A new Signup, and therefore a new client, is made for each request. Results and errors
        // are passed on unchanged.
        new Signup().apiService.signup(firstName, lastName, email, phone, password, language, inviterUsername).ˊ(new AbstractCallback<User>() {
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
        new Signup().apiService.forgotPassword(email, phone).ˊ(new AbstractCallback<ApiResult>() {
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

    public Signup() {
        Ga retrofit = getRetrofit();
        Gd.ˊ(ApiService.class);
        // Calls to ApiService methods are handled by the proxy.
        apiService = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class[]{ApiService.class}, new Gb(retrofit, ApiService.class));
    }

    public interface ApiService {

        @GE(ˊ="/users/create")
        @Gu
        FG<User> signup(@Gs(ˊ="firstName") String firstName, @Gs(ˊ="lastName") String lastName, @Gs(ˊ="email") String email, @Gs(ˊ="phone") String phone, @Gs(ˊ="password") String password, @Gs(ˊ="language") String language, @Gs(ˊ="inviterUsername") String inviterUsername);

        @GE(ˊ="/users/forgotpassword")
        @Gu
        FG<ApiResult> forgotPassword(@Gs(ˊ="email") String email, @Gs(ˊ="phone") String phone);

    }

}
