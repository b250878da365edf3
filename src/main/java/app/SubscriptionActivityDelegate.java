/*
 * Runs the Plus part of the subscription screen from BaseActivity's lifecycle. After creation it
 * logs the view, shows the subscribed or unsubscribed layout, sends the Plus card's purchases to
 * BillingManager and registers for purchase results. onDestroy unregisters it. A successful
 * purchase switches to the subscribed layout, while a failure shows a snackbar and leaves the
 * layout as it was.
 */
package app;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import cm.confide.android.R;
import cm.confide.android.activities.settings.SubscriptionActivity;

/**
 * The subscription screen's Plus part: the subscribed or unsubscribed layout, the purchase handler on the card,
 * and the purchase result.
 */
public class SubscriptionActivityDelegate extends ActivityDelegate implements PurchaseEvents.Observer {
	private final SubscriptionActivity activity;

	public SubscriptionActivityDelegate (SubscriptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPostCreate (Bundle savedInstanceState) {
		Analytics.trackEvent("Viewed Plus Subscription from " + SubscriptionActivity.getOverrideScreen(activity));
		showSubscribed(SubscriptionActivity.isPlusEnabled(activity));
		activity.mPlusCard.setPurchaseHandler(sku -> BillingManager.instance.purchase(activity, sku));
		// This is paired with unregister in onDestroy. Without that pairing the process-wide list
		// would keep holding this delegate and its activity, and would keep calling them after the
		// screen has closed.
		PurchaseEvents.getInstance().register(this);
	}

	@Override
	public void onDestroy () {
		PurchaseEvents.getInstance().unregister(this);
	}

	@Override
	public void onPurchaseResult (String sku, boolean purchased) {
		if (purchased) showSubscribed(true);
		else Snackbar.make(activity.container, R.string.subscription_purchase_failed, Snackbar.LENGTH_LONG).show();
	}

	/**
	 * The two layouts are always set to opposite visibility, so exactly one of them shows.
	 */
	private void showSubscribed (boolean subscribed) {
		activity.mSubscribedLayout.setVisibility(subscribed ? View.VISIBLE : View.GONE);
		activity.mUnsubscribedLayout.setVisibility(subscribed ? View.GONE : View.VISIBLE);
	}
}
