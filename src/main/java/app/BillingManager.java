package app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.util.UUID;

import cm.confide.android.App;

/**
 * Plus billing (the one class behind BillingManager, PlusManager and BillingSupport): the Play billing
 * processor, whether the user has Plus, and the purchase flow, whose results go out through PurchaseEvents.
 */
public class BillingManager implements BillingProcessor.Handler {
	public static final String SKU_MONTHLY = "plus_monthly";
	public static final String SKU_YEARLY = "plus_yearly";

	public static BillingManager instance;

	public BillingProcessor billingProcessor;
	public boolean plusIntroShown;

	public BillingManager () {
		billingProcessor = new BillingProcessor(App.getInstance(), this);
	}

	public static boolean isAvailable (Context context) {
		return BillingProcessor.isIabServiceAvailable(context);
	}

	/** Plus is on while either subscription is held. */
	public boolean isPremium () {
		return billingProcessor.isSubscribed(SKU_MONTHLY) || billingProcessor.isSubscribed(SKU_YEARLY);
	}

	/** Identifies a logged-out user to Plus analytics; made once and kept in the app preferences. */
	public String getAnonymousId () {
		SharedPreferences preferences = App.getPreferences();
		String id = preferences.getString("plusAnonymousId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("plusAnonymousId", id).apply();
		}
		return id;
	}

	public void purchase (Activity activity, String sku) {
		billingProcessor.subscribe(activity, sku);
	}

	@Override
	public void onProductPurchased (String productId) {
		PurchaseEvents.getInstance().post(productId, true);
	}

	@Override
	public void onBillingError (int errorCode, Throwable error) {
		PurchaseEvents.getInstance().post(null, false);
	}
}
