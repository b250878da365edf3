// Stand-in for the Crashlytics crash reporter (com.crashlytics.android.Crashlytics): the called
// member only. Reported exceptions go to the log and stay in memory for the process.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Crashlytics {
    private static final List<Throwable> logged = Collections.synchronizedList(new ArrayList<Throwable>());

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        logged.add(throwable);
        Log.w("Crashlytics", "logged exception", throwable);
    }

    /** The exceptions reported so far, oldest first. */
    public static List<Throwable> getLogged() {
        return logged;
    }
}
