package app;

import android.view.View;

import cm.confide.android.activities.intro.PlusIntroActivity;

/**
 * Ends the Plus intro's purchase attempt: a purchase closes the screen, a failure shows the offer again.
 */
public class PlusIntroPurchaseObserver implements PurchaseEvents.Observer {
	private final PlusIntroActivity activity;

	public PlusIntroPurchaseObserver (PlusIntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseResult (String sku, boolean purchased) {
		activity.mLoading.setVisibility(View.GONE);
		if (purchased) activity.finish();
		else activity.mPlusIntro.setVisibility(View.VISIBLE);
	}
}
