/*
 * Builds the HTTP and Retrofit setup that the API classes share: two Gson converters with
 * different JSON key naming, an OkHttp client builder that pins the API host, limits connection
 * specs and rewrites headers on each network request, and a Retrofit builder that binds a client
 * to the base URL. The client builder's TLS setup calls getTrustManager and then
 * getSSLSocketFactory. If either returns null, the builder keeps OkHttp's default socket factory
 * and platform trust. The api.base.url system property is read by both builders: it switches the
 * connection spec to cleartext and replaces the default base URL together.
 */
package cm.confide.android.api;

import android.os.Build;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import cm.confide.android.App;

import com.google.common.base.CharMatcher;
import com.google.common.io.BaseEncoding;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SharedApi {

    /**
     * For JSON whose keys are UpperCamelCase, e.g. a Java field firstName is read and written as
     * "FirstName".
     */
    public static final GsonConverterFactory DEFAULT_GSON_CONVERTER;
    /**
     * For snake_case payloads, e.g. a field accessToken maps to "access_token". This builder keeps
     * Gson's default exclusion of both static and transient fields.
     */
    public static final GsonConverterFactory OAUTH_GSON_CONVERTER;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        // Exclude fields by the static modifier only
        // This replaces the default mask (transient and static), so STATIC is the only modifier
        // left in it.
        gsonBuilder.excludeFieldsWithModifiers(Modifier.STATIC);
        Gson gson = gsonBuilder.create();
        DEFAULT_GSON_CONVERTER = GsonConverterFactory.create(gson);

        GsonBuilder oauthGsonBuilder = new GsonBuilder();
        oauthGsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        Gson oauthGson = oauthGsonBuilder.create();
        OAUTH_GSON_CONVERTER = GsonConverterFactory.create(oauthGson);
    }

    /**
     * precomputed() spends build time for faster matching. removeFrom drops every character above
     * 127, so a model name "Pixel é" becomes "Pixel ".
     */
    public static final CharMatcher nonASCIICharMatcher = CharMatcher.ascii().negate().precomputed();

    /**
     * Base64 of a DER-encoded certificate. getTrustManager decodes it into the single entry of an
     * in-memory key store.
     */
    private static final String ROOT_CA_DER = "MIIENjCCAx6gAwIBAgIBATANBgkqhkiG9w0BAQUFADBvMQswCQYDVQQGEwJTRTEUMBIGA1UEChMLQWRkVHJ1c3QgQUIxJjAkBgNVBAsTHUFkZFRydXN0IEV4dGVybmFsIFRUUCBOZXR3b3JrMSIwIAYDVQQDExlBZGRUcnVzdCBFeHRlcm5hbCBDQSBSb290MB4XDTAwMDUzMDEwNDgzOFoXDTIwMDUzMDEwNDgzOFowbzELMAkGA1UEBhMCU0UxFDASBgNVBAoTC0FkZFRydXN0IEFCMSYwJAYDVQQLEx1BZGRUcnVzdCBFeHRlcm5hbCBUVFAgTmV0d29yazEiMCAGA1UEAxMZQWRkVHJ1c3QgRXh0ZXJuYWwgQ0EgUm9vdDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALf3GjPm8gAELTngTlvtH7xsD821+iO2zt6bETOXpClMfZOfvUq8k+0DGuOPz+VtUFrWlymUWoCwSXrbLpX9uMq/NzgtHj6RQa1wVsfwTz/oMp50ysiQVOnGXw94nZpAPA6sYapeFI+eh6FqUNzXmk6vBbOmcZSccbNQYArHE504B4YCqOmoaSYYkKtMsE8jqzpPhNjfzp/haW+710LXa0Tkx63ubUFfclpxCDezeWWkWaCUN/cALw3CknLa0Dhy2xSoRcRdKn23tNbE7qzNE0S3ySvdQwAl+mG5aWpYIxG3pzOPVnVZ9c0p10a3CitlttNCbxWyuHv77+ldU9U0WicCAwEAAaOB3DCB2TAdBgNVHQ4EFgQUrb2YejS0Jvf6xCZU7wO94CTLVBowCwYDVR0PBAQDAgEGMA8GA1UdEwEB/wQFMAMBAf8wgZkGA1UdIwSBkTCBjoAUrb2YejS0Jvf6xCZU7wO94CTLVBqhc6RxMG8xCzAJBgNVBAYTAlNFMRQwEgYDVQQKEwtBZGRUcnVzdCBBQjEmMCQGA1UECxMdQWRkVHJ1c3QgRXh0ZXJuYWwgVFRQIE5ldHdvcmsxIjAgBgNVBAMTGUFkZFRydXN0IEV4dGVybmFsIENBIFJvb3SCAQEwDQYJKoZIhvcNAQEFBQADggEBALCb4IUlwtYj4g+WBpKdQZic2YR5gdkeWxQHIzZlj7DYd7usQWxHYINRsPkyPef89iYTx4AWpb9a/IfPeHmJIZriTAcKhjW88t5RxNKWt9x+Tu5w/Rw56wwCURQtjr0W4MHfRnXnJK3s9EK0hZNwEGe6nQY1ShjTK3rMUUKhemPR5ruhxSvCNr4TDea9Y355e6cJDUCrat2PisP29owaQgVR1EX1n6diIWgVIEM8med8vSTYqZEXc4g/VhsxOBi0cQ+azcgOno4uG+GMmIPLHzHxREzGBHNJdmAPx/i9F4BrLunMTA5amnkPIAou1Z5jJh5VkpTYghdae9C8x49OhgQ=";
    /**
     * The pinned host; it must equal the host of the default base URL for the pin to cover API
     * calls.
     */
    private static final String API_HOSTNAME = "api.example";

    /**
     * A shared OkHttp client builder with app-wide defaults.
     */
    public static OkHttpClient.Builder getSharedOkHttpClientBuilder() {
        // Connections to API_HOSTNAME fail unless some certificate in the served chain has a
        // public key whose SHA-256 hash equals this value. Other hosts are not pinned.
        CertificatePinner.Builder pinningBuilder = new CertificatePinner.Builder();
        pinningBuilder.add(API_HOSTNAME, "sha256/yFyxMmEJG6xo94BRydog8B+XAocb6cCmPIEZKSa79pM=");
        CertificatePinner certificatePinner = pinningBuilder.build();

        OkHttpClient defaultClient = new OkHttpClient();

        // Starts from a default client's settings so that only the values set below differ.
        OkHttpClient.Builder builder = defaultClient.newBuilder();
        // Turns off response caching, so every call goes to the network.
        builder.cache(null);
        builder.certificatePinner(certificatePinner);

        // The stand-in server (api.base.url set) speaks plain http on this machine.
        builder.connectionSpecs(System.getProperty("api.base.url") == null
                ? Collections.singletonList(ConnectionSpec.MODERN_TLS)
                : Collections.singletonList(ConnectionSpec.CLEARTEXT));

        // A network interceptor runs for each request actually sent, redirects and retries
        // included. It runs after OkHttp has filled in its own default User-Agent, so that value
        // is available here.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public final Response intercept(Chain chain) throws IOException {
                // Override default User-agent to be a more Android-normal one: Mozilla/5.0 (Linux; Android VERSION; DEVICE_NAME Build/BUILD_ID) APP_NAME/APP_VERSION_NAME.APP_VERSION_CODE etc.
                Request request = chain.request();
                // Appended at the end of the new agent. For example, Android 9 on model "Pixel"
                // with build "PQ3A" gives "Mozilla/5.0 (Linux; Android 9; Pixel Build/PQ3A)
                // …/NAME.CODE okhttp/…".
                String originalUserAgent = request.header("User-Agent");
                // Non-ASCII characters are stripped since header values must be ASCII
                String userAgent = String.format(Locale.US,
                        "Mozilla/5.0 (Linux; Android %s; %s Build/%s) ChatApp/%s.%s %s",
                        Build.VERSION.RELEASE, nonASCIICharMatcher.removeFrom(Build.MODEL),
                        nonASCIICharMatcher.removeFrom(Build.ID), App.VERSION_NAME, App.VERSION_CODE,
                        originalUserAgent); // append original agent header at the end
                // Requests are immutable, so the headers are changed on a copy.
                Request.Builder builder = request.newBuilder();
                // The existing User-Agent is replaced so that only the rebuilt value is sent.
                builder.header("User-Agent", userAgent.trim());

                // Also add an App-Version header
                String appVersion = App.getAppVersion();
                // addHeader appends rather than replaces, so an App-Version already on the request
                // is sent alongside this one.
                builder.addHeader("App-Version", appVersion.trim());

                return chain.proceed(builder.build());
            }
        });

        // Trusting only the bundled root works together with the pin above: a server chain must
        // both reach that root and contain the pinned key.
        X509TrustManager trustManager = getTrustManager();
        SSLSocketFactory sslSocketFactory = getSSLSocketFactory(trustManager);
        // A null from either helper means setup failed and was already logged. In that case the
        // builder is left with the platform's default trust.
        if (trustManager != null && sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }

        return builder;
    }

    /**
     * A shared Retrofit builder with app-wide defaults.
     */
    public static Retrofit.Builder getSharedRetrofitBuilder(OkHttpClient client) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        // -Dapi.base.url points the app at the API server stand-in (tests, start command).
        builder.baseUrl(System.getProperty("api.base.url", "https://api.example/"));

        // Callers still add their converter factory and then call build().
        return builder;
    }

    /**
     * A trust manager that trusts only the bundled root CA, or null if it cannot be created.
     */
    private static X509TrustManager getTrustManager() {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            byte[] der = BaseEncoding.base64().decode(ROOT_CA_DER);
            Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(der));
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream initializes an empty key store; setCertificateEntry
            // throws KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialized with this store, the factory's trust anchors are only the one
            // certificate stored under "ca".
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Callers need exactly one X509TrustManager, so any other shape is turned into the
            // caught IllegalStateException.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (CertificateException | KeyStoreException | IOException | NoSuchAlgorithmException | IllegalStateException e) {
            // The failure is reported rather than thrown, so building the client still succeeds.
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * Passes a null manager through as null, so the caller's both-non-null check skips installing
     * a factory.
     */
    private static SSLSocketFactory getSSLSocketFactory(X509TrustManager manager) {
        if (manager == null) {
            return null;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; a null SecureRandom makes
            // the context use its default source.
            sslContext.init(null, new TrustManager[]{manager}, null);
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            Crashlytics.logException(e);
            return null;
        }
    }

}
