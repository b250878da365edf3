package app;

/**
 * The app's OAuth client credentials, sent as Basic authorization to the token endpoint.
 */
public final class ApiConfig {
    public static final String CLIENT_ID = "android";
    public static final String CLIENT_SECRET = "android-client-secret";

    private ApiConfig() {
    }
}
