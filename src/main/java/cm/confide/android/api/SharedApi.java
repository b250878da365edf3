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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import o.DC;
import o.DH;
import o.DO;
import o.Da;
import o.Dc;
import o.Di;
import o.Dt;
import o.Du;
import o.Dv;
import o.Dy;
import o.ES;
import o.Ga;
import o.Gd;
import o.Gm;
import o.Gn;
import o.jY;
import o.nn;
import o.oD;
import o.oK;
import o.oQ;
import o.pC;
import o.AppVersion;

public class SharedApi {

    public static final Gn DEFAULT_GSON_CONVERTER;
    public static final Gn OAUTH_GSON_CONVERTER;

    static {
        oQ gsonBuilder = new oQ();
        // Fields are named in upper camel case for the default converter, so a field "firstName"
        // maps to the JSON key "FirstName".
        gsonBuilder.ˋ = oD.UPPER_CAMEL_CASE;
        // Exclude fields by the static modifier only
        pC excluder = gsonBuilder.ˊ.ˊ();
        // The mask is cleared first so that any modifiers set by default are dropped and STATIC is
        // the only modifier left in it.
        excluder.ˎ = 0;
        excluder.ˎ |= Modifier.STATIC;
        gsonBuilder.ˊ = excluder;
        oK gson = gsonBuilder.ˊ();
        DEFAULT_GSON_CONVERTER = new Gn(gson);

        oQ oauthGsonBuilder = new oQ();
        // The OAuth converter uses lower case with underscores, so the same field "firstName" maps
        // to "first_name".
        oauthGsonBuilder.ˋ = oD.LOWER_CASE_WITH_UNDERSCORES;
        oK oauthGson = oauthGsonBuilder.ˊ();
        OAUTH_GSON_CONVERTER = new Gn(oauthGson);
    }

    public static final jY nonASCIICharMatcher = jY.ˎ().ˏ().ᐝ();

    private static final String ROOT_CA_DER = "MIIENjCCAx6gAwIBAgIBATANBgkqhkiG9w0BAQUFADBvMQswCQYDVQQGEwJTRTEUMBIGA1UEChMLQWRkVHJ1c3QgQUIxJjAkBgNVBAsTHUFkZFRydXN0IEV4dGVybmFsIFRUUCBOZXR3b3JrMSIwIAYDVQQDExlBZGRUcnVzdCBFeHRlcm5hbCBDQSBSb290MB4XDTAwMDUzMDEwNDgzOFoXDTIwMDUzMDEwNDgzOFowbzELMAkGA1UEBhMCU0UxFDASBgNVBAoTC0FkZFRydXN0IEFCMSYwJAYDVQQLEx1BZGRUcnVzdCBFeHRlcm5hbCBUVFAgTmV0d29yazEiMCAGA1UEAxMZQWRkVHJ1c3QgRXh0ZXJuYWwgQ0EgUm9vdDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALf3GjPm8gAELTngTlvtH7xsD821+iO2zt6bETOXpClMfZOfvUq8k+0DGuOPz+VtUFrWlymUWoCwSXrbLpX9uMq/NzgtHj6RQa1wVsfwTz/oMp50ysiQVOnGXw94nZpAPA6sYapeFI+eh6FqUNzXmk6vBbOmcZSccbNQYArHE504B4YCqOmoaSYYkKtMsE8jqzpPhNjfzp/haW+710LXa0Tkx63ubUFfclpxCDezeWWkWaCUN/cALw3CknLa0Dhy2xSoRcRdKn23tNbE7qzNE0S3ySvdQwAl+mG5aWpYIxG3pzOPVnVZ9c0p10a3CitlttNCbxWyuHv77+ldU9U0WicCAwEAAaOB3DCB2TAdBgNVHQ4EFgQUrb2YejS0Jvf6xCZU7wO94CTLVBowCwYDVR0PBAQDAgEGMA8GA1UdEwEB/wQFMAMBAf8wgZkGA1UdIwSBkTCBjoAUrb2YejS0Jvf6xCZU7wO94CTLVBqhc6RxMG8xCzAJBgNVBAYTAlNFMRQwEgYDVQQKEwtBZGRUcnVzdCBBQjEmMCQGA1UECxMdQWRkVHJ1c3QgRXh0ZXJuYWwgVFRQIE5ldHdvcmsxIjAgBgNVBAMTGUFkZFRydXN0IEV4dGVybmFsIENBIFJvb3SCAQEwDQYJKoZIhvcNAQEFBQADggEBALCb4IUlwtYj4g+WBpKdQZic2YR5gdkeWxQHIzZlj7DYd7usQWxHYINRsPkyPef89iYTx4AWpb9a/IfPeHmJIZriTAcKhjW88t5RxNKWt9x+Tu5w/Rw56wwCURQtjr0W4MHfRnXnJK3s9EK0hZNwEGe6nQY1ShjTK3rMUUKhemPR5ruhxSvCNr4TDea9Y355e6cJDUCrat2PisP29owaQgVR1EX1n6diIWgVIEM8med8vSTYqZEXc4g/VhsxOBi0cQ+azcgOno4uG+GMmIPLHzHxREzGBHNJdmAPx/i9F4BrLunMTA5amnkPIAou1Z5jJh5VkpTYghdae9C8x49OhgQ=";
    private static final String API_HOSTNAME = "api.example";

    /**
     * A shared OkHttp client builder with app-wide defaults.
     */
    public static Dy.if_ getSharedOkHttpClientBuilder() {
        Dc.if_ pinningBuilder = new Dc.if_();
        // The pin is attached only to API_HOSTNAME, so requests to any other host are not checked
        // against it.
        pinningBuilder.ˊ.add(new Dc.u2ca(API_HOSTNAME, "sha256/yFyxMmEJG6xo94BRydog8B+XAocb6cCmPIEZKSa79pM="));
        // The LinkedHashSet keeps the pins in the order they were added and drops duplicates.
        Dc certificatePinner = new Dc(new LinkedHashSet<>(pinningBuilder.ˊ), null);

        Dy defaultClient = new Dy();

        Dy.if_ builder = new Dy.if_(defaultClient);
        builder.ι = null;
        builder.ʾ = null;
        builder.ˍ = certificatePinner;

        builder.ˏ = DO.ˊ(
                Collections.singletonList(
                        Di.ˊ));

        builder.ʻ.add(new Dv() {
            @Override
            public final DH intercept(if_ chain) throws IOException {
                // Override default User-agent to be a more Android-normal one: Mozilla/5.0 (Linux; Android VERSION; DEVICE_NAME Build/BUILD_ID) APP_NAME/APP_VERSION_NAME.APP_VERSION_CODE etc.
                DC request = chain.ˏ;
                // If the request has no User-Agent, %s formats the null as the text "null" at the
                // end of the new value.
                String originalUserAgent = request.ˎ.ˊ("User-Agent");
                // Non-ASCII characters are stripped since header values must be ASCII
                String userAgent = String.format(Locale.US,
                        "Mozilla/5.0 (Linux; Android %s; %s Build/%s) ChatApp/%s.%s %s",
                        Build.VERSION.RELEASE, nonASCIICharMatcher.ˋ(Build.MODEL),
                        nonASCIICharMatcher.ˋ(Build.ID), AppVersion.ˏ, AppVersion.ˎ,
                        originalUserAgent); // append original agent header at the end
                DC.if_ builder = new DC.if_(request);
                // The existing User-Agent is removed first so that only the rebuilt value is sent.
                builder.ˎ.ˊ("User-Agent");
                Dt.if_ headers = builder.ˎ;
                Dt.if_.ˎ("User-Agent", userAgent);
                // Header name and value are stored as consecutive entries in one list, with the
                // value trimmed.
                headers.ˊ.add("User-Agent");
                headers.ˊ.add(userAgent.trim());

                // Also add an App-Version header
                String appVersion = AppVersion.ʽ();
                Dt.if_ headerBuilder = builder.ˎ;
                Dt.if_.ˎ("App-Version", appVersion);
                headerBuilder.ˊ.add("App-Version");
                headerBuilder.ˊ.add(appVersion.trim());

                // A request cannot be rebuilt without a URL.
                if (builder.ˊ == null) {
                    throw new IllegalStateException("url == null");
                }
                return chain.ˊ(new DC(builder), chain.ˊ, chain.ˋ, chain.ˎ);
            }
        });

        X509TrustManager trustManager = getTrustManager();
        SSLSocketFactory sslSocketFactory = getSSLSocketFactory(trustManager);
        // If either TLS object failed to build (the failure is already logged), the builder keeps
        // its default TLS settings instead of failing.
        if (trustManager != null && sslSocketFactory != null) {
            if (sslSocketFactory == null) {
                throw new NullPointerException("sslSocketFactory == null");
            }
            if (trustManager == null) {
                throw new NullPointerException("trustManager == null");
            }
            builder.ˈ = sslSocketFactory;
            builder.ˉ = ES.ˋ().ˊ(trustManager);
        }

        // The builder is returned unbuilt so that callers can add more before building. Each call
        // makes a new builder and a new interceptor.
        return builder;
    }

    /**
     * A shared Retrofit builder with app-wide defaults.
     */
    public static Ga.if_ getSharedRetrofitBuilder(Dy client) {
        Ga.if_ builder = new Ga.if_();
        // The client is used as the call factory.
        Da.if_ callFactory = (Da.if_) Gd.ˊ(client, "client == null");
        Gd.ˊ(callFactory, "factory == null");
        builder.ˊ = callFactory;
        Gm factory = new Gm();
        Gd.ˊ(factory, "factory == null");
        builder.ˏ.add(factory);
        Gd.ˊ("https://api.example/", "baseUrl == null");
        Du baseUrl = Du.ˏ("https://api.example/");
        if (baseUrl == null) {
            throw new IllegalArgumentException("Illegal URL: " + "https://api.example/");
        }
        Gd.ˊ(baseUrl, "baseUrl == null");
        List<String> list = baseUrl.ˏ;
        if (!"".equals(list.get(list.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        builder.ˋ = baseUrl;

        return builder;
    }

    /**
     * A trust manager that trusts only the bundled root CA, or null if it cannot be created.
     */
    private static X509TrustManager getTrustManager() {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            byte[] der = nn.ˋ().ˊ(ROOT_CA_DER);
            Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(der));
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls creates an empty store. A store that has not been loaded rejects
            // setCertificateEntry.
            keyStore.load(null, null);
            // This is the only entry, so the resulting trust manager trusts this one certificate
            // and nothing else.
            keyStore.setCertificateEntry("ca", certificate);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (CertificateException | KeyStoreException | IOException | NoSuchAlgorithmException | IllegalStateException e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * A null manager gives a null factory.
     */
    private static SSLSocketFactory getSSLSocketFactory(X509TrustManager manager) {
        if (manager == null) {
            return null;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers means no client certificate is offered. A null random source selects
            // the default.
            sslContext.init(null, new TrustManager[]{manager}, null);
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            Crashlytics.logException(e);
            return null;
        }
    }

}
