package app;

import android.view.View;

import cm.confide.android.activities.intro.PlusIntroActivity;
import cm.confide.android.views.plus.PlusSubscribeButtons;

/**
 * Starts the purchase of the plan clicked on the Plus intro and shows the progress meanwhile.
 */
public class PlusIntroPurchaseHandler implements PlusSubscribeButtons.ClickListener {
	private final PlusIntroActivity activity;

	public PlusIntroPurchaseHandler (PlusIntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSubscribeClicked (String sku) {
		Analytics.trackEvent("Plus purchase " + sku + " from " + PlusIntroActivity.getScreenState(activity));
		activity.mPlusIntro.setVisibility(View.INVISIBLE);
		activity.mLoading.setVisibility(View.VISIBLE);
		BillingManager.instance.purchase(activity, sku);
	}
}
