// Stand-in for the Crashlytics crash reporter (com.crashlytics.android.Crashlytics): the called
// member only. Reported exceptions go to the log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logged exception", throwable);
    }
}
