package app.core;

import android.content.Context;
import android.content.Intent;

import app.Analytics;
import cm.confide.android.activities.settings.SubscriptionActivity;

/**
 * Intents into the subscription screen from a paid feature.
 */
public final class SubscribeIntents {
    private SubscribeIntents() {
    }

    /** The subscription screen; an attachment source retitles its card for attachments. */
    public static Intent intentFor(Context context, Paywall.Source source, Subscription.Entry entry) {
        Intent intent = new Intent(context, SubscriptionActivity.class);
        if (source == Paywall.Source.ATTACHMENT) {
            intent.putExtra("OVERRIDE_SCREEN_EXTRA", Analytics.Screen.ATTACHMENT);
        }
        return intent;
    }
}
