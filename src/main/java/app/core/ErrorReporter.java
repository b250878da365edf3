package app.core;

import com.crashlytics.android.Crashlytics;

/**
 * Reports a caught error that the user need not see to the crash reporter.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        Crashlytics.logException(error);
    }
}
