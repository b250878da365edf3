package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

import cm.confide.android.App;
import cm.confide.android.activities.intro.PlusIntroActivity;

/**
 * The full-screen interstitial that may follow a sent message: the Plus intro (PlusIntroActivity).
 * It is due for a user who is not on Plus until it has been through both of its variants, the
 * first showing and the follow-up, whose flags the intro stores itself.
 */
public final class Interstitials {
    private Interstitials() {
    }

    /** Nothing to load: the interstitial is the app's own screen. */
    public static void prepare() {
    }

    /** Whether the interstitial is due now. */
    public static boolean shouldShow(boolean afterSend) {
        SharedPreferences preferences = App.getPreferences();
        return !App.entitlements.isPremium() && !(preferences.getBoolean("hasPerformedPlusIntro", false)
                && preferences.getBoolean("hasPerformedPlusFollowupInterstitial", false));
    }

    /** Starts the Plus intro over the activity; the callback runs then, as the intro stands on its own. */
    public static void show(Activity activity, Callable<Object> onClosed) {
        activity.startActivity(new Intent(activity, PlusIntroActivity.class));
        try {
            onClosed.call();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
