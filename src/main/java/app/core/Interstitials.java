package app.core;

import android.app.Activity;

import java.util.concurrent.Callable;

/**
 * The full-screen interstitial that may follow a sent message. Interstitials come from an ad
 * network, which this build has none of: prepare() loads nothing, so none is ever ready to show and
 * the screen finishes at once.
 */
public final class Interstitials {
    private static boolean loaded;

    private Interstitials() {
    }

    /** Starts loading the next interstitial. */
    public static void prepare() {
    }

    /** Whether a loaded interstitial may be shown now. */
    public static boolean shouldShow(boolean afterSend) {
        return loaded;
    }

    /** Shows the loaded interstitial; the callback runs when it is closed. */
    public static void show(Activity activity, Callable<Object> onClosed) {
        loaded = false;
        try {
            onClosed.call();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
