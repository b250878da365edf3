package app.core;

import com.crashlytics.android.Crashlytics;

/** Reports an unexpected error to the crash reporter. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable t) {
        Crashlytics.logException(t);
    }
}
