// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): the called members only.
// Keeps the application context; there is no Facebook service behind it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
