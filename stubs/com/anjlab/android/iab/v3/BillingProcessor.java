// Stand-in for Google Play in-app billing (the Play Store's subscription service): no store is reachable
// here, so it answers unpaid. A purchase attempt ends with an error; only a test's own call to
// setSubscribedForTest may record a subscription.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {
    /** The error code handed on when the store cannot complete a purchase. */
    public static final int BILLING_UNAVAILABLE = 3;

    public interface Handler {
        void onProductPurchased(String productId);

        void onBillingError(int errorCode, Throwable error);
    }

    private static final Set<String> subscriptions = new HashSet<>();

    private final Handler handler;

    public BillingProcessor(Context context, Handler handler) {
        this.handler = handler;
    }

    /** The billing service itself is there; it only never takes a payment. */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /** For tests only: records (or drops) a subscription as the store would after a payment. */
    public static synchronized void setSubscribedForTest(String productId, boolean subscribed) {
        if (subscribed) subscriptions.add(productId);
        else subscriptions.remove(productId);
    }

    public boolean isSubscribed(String productId) {
        synchronized (BillingProcessor.class) {
            return subscriptions.contains(productId);
        }
    }

    /** No store screen can be opened: the attempt ends unpaid at once. */
    public boolean subscribe(Activity activity, String productId) {
        handler.onBillingError(BILLING_UNAVAILABLE, null);
        return false;
    }

    /** No purchase flow is ever started, so no result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
