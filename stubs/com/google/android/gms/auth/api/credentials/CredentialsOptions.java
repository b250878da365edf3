// Stand-in for Google Play services' credentials client options (play-services-auth), which is no
// Maven Central package. The app only uses the default.
package com.google.android.gms.auth.api.credentials;

public class CredentialsOptions {
    public static final CredentialsOptions DEFAULT = new CredentialsOptions();

    private CredentialsOptions() {
    }
}
