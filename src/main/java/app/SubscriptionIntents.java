package app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents into the store's subscription pages.
 */
public class SubscriptionIntents {
	/** The store's page where the user manages (or cancels) this app's subscription. */
	public static Intent getManageIntent (Context context) {
		return new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/account/subscriptions?package=" + context.getPackageName()));
	}
}
