/*
 * Shows the Plus subscription screen and chooses its behaviour from the user's premium status. On
 * first launch onCreate reads that status from App.entitlements. When the activity is recreated,
 * onCreate reads it from saved instance state instead, so the screen keeps the status it opened
 * with even if the entitlement changes meanwhile. The status sets the manage button's text and
 * decides whether a click opens subscription management or closes the screen. Activity results go
 * first to the shared BillingManager's billing processor. They reach the superclass only when the
 * processor leaves them unhandled or when no processor exists.
 */
package cm.confide.android.activities.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.views.widget.PlusFeatureCard;

import com.crashlytics.android.Crashlytics;

import app.ActivityDelegate;
import app.Analytics;
import app.core.BaseActivity;
import app.BillingManager;
import app.SubscriptionActivityDelegate;
import app.SubscriptionIntents;

/**
 * UI for Plus subscription management.
 */
public class SubscriptionActivity extends BaseActivity {

	@BindView(R.id.path)
	public    ViewGroup      container;
	@BindView(R.id.subscription_card)
	public    PlusFeatureCard mPlusCard;
	@BindView(R.id.unsubscribed_layout)
	public    View           mUnsubscribedLayout;
	@BindView(R.id.subscribed_layout)
	public    View           mSubscribedLayout;
	@BindView(R.id.manage_subscription)
	Button   manageButton;
	private boolean plusEnabled;

	/**
	 * Exposes the status captured at launch or restored from saved state, not a fresh entitlement
	 * check.
	 */
	public static boolean isPlusEnabled (SubscriptionActivity target) {
		return target.plusEnabled;
	}

	public static Analytics.Screen getOverrideScreen (SubscriptionActivity target) {
		Analytics.Screen overrideScreenState;

		Intent launchIntent = target.getIntent();
		// Falls back to SETTINGS when there is no launch intent or the intent has no
		// OVERRIDE_SCREEN_EXTRA. An extra of another type would fail the cast.
		if ((launchIntent == null) ||
		    ((overrideScreenState = (Analytics.Screen)launchIntent.getSerializableExtra("OVERRIDE_SCREEN_EXTRA")) == null))
			overrideScreenState = Analytics.Screen.SETTINGS;

		return overrideScreenState;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130968622);
		ButterKnife.bind(this);
		setSupportActionBar(findViewById(R.id.toolbar));

		ActionBar aB = getSupportActionBar();
		if (aB != null) aB.setDisplayHomeAsUpEnabled(true);

		// Use the saved subscription status if the activity is being recreated.
		if (savedInstanceState == null) {
			plusEnabled = App.entitlements.isPremium();
		} else {
			// getBoolean returns false when the key is missing from the bundle.
			plusEnabled = savedInstanceState.getBoolean(ENABLED_AT_LAUNCH_INSTANCE_STATE);
		}

		// Set the appropriate button text.
		if (plusEnabled) {
			manageButton.setText(R.string.subscription_manage);
		} else {
			manageButton.setText(R.string.subscription_close);
			Analytics.Screen overrideScreenState;
			Intent intent = getIntent();
			// Uses the same fallback as getOverrideScreen, so only a launch whose extra is
			// ATTACHMENT changes the card title.
			if ((intent == null) ||
			    ((overrideScreenState = (Analytics.Screen)intent.getSerializableExtra("OVERRIDE_SCREEN_EXTRA")) == null))
				overrideScreenState = Analytics.Screen.SETTINGS;

			if (overrideScreenState == Analytics.Screen.ATTACHMENT) {
				mPlusCard.setTitle(R.string.subscription_card_title_attachment);
			}
		}
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		outState.putBoolean(ENABLED_AT_LAUNCH_INSTANCE_STATE, plusEnabled);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// If the billing processor didn't handle the result, pass it along
		if (BillingManager.instance == null) {
			BillingManager.instance = new BillingManager();
		}
		BillingManager billingManager = BillingManager.instance;

		boolean unhandled = false;
		if (billingManager.billingProcessor != null) {
			// handleActivityResult returns true when the processor consumed the result, so the
			// flag is its negation.
			unhandled = !billingManager.billingProcessor.handleActivityResult(requestCode, resultCode, data);
		} else {
			unhandled = true;
		}

		if (unhandled) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected final ActivityDelegate createDelegate () {
		// Returns a new SubscriptionActivityDelegate bound to this activity on each call.
		return new SubscriptionActivityDelegate(this);
	}

	/**
	 * Opens subscription management for subscribers; otherwise closes this screen.
	 */
	@OnClick(R.id.manage_subscription)
	public void manageSubscription () {
		if (plusEnabled) {
			// User is already a Plus subscriber; open subscription management.
			try {
				startActivity(SubscriptionIntents.getManageIntent(this));
			} catch (ActivityNotFoundException e) {
				// A missing handler for the manage intent is logged to Crashlytics instead of
				// crashing, and the screen stays open.
				Crashlytics.logException(e);
			}
		} else {
			// User is not a Plus subscriber; close this screen.
			finish();
		}
	}

	// Instance state key for the Plus status at launch.
	private static final String ENABLED_AT_LAUNCH_INSTANCE_STATE = "PLUS_ENABLED_AT_LAUNCH_INSTANCE_STATE";
}
