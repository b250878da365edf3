package app;

import android.app.Activity;

import cm.confide.android.views.plus.PlusSubscribeButtons;

/**
 * Starts the purchase of the plan clicked on the Plus plea.
 */
public class SubscribeClickListener implements PlusSubscribeButtons.ClickListener {
	private final Activity activity;

	public SubscribeClickListener (Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onSubscribeClicked (String sku) {
		BillingManager.instance.purchase(activity, sku);
	}
}
