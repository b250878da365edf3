package cm.confide.android.activities.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.appcompat.app.ActionBar;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.views.widget.PlusFeatureCard;

import app.Analytics;
import app.BillingManager;
import app.PlusIntroPurchaseHandler;
import app.PlusIntroPurchaseObserver;
import app.PurchaseEvents;
import app.core.BaseActivity;

public class PlusIntroActivity extends BaseActivity {

	@BindView(R.id.subscription_card)
	PlusFeatureCard  mPlusCard;
	@BindView(R.id.plus_intro)
	public    View           mPlusIntro;
	@BindView(R.id.subscription_loading)
	public    ProgressBar    mLoading;
	@BindView(R.id.skip_button)
	Button                   mSkipButton;
	@BindView(R.id.title)
	TextView                 mTitleTextView;

	// store whether the screen is an interstitial and if it's a follow-up
	private Analytics.Screen screenState;

	/**
	 * Falls back to INTERSTITIAL when onCreate chose no variant, which happens once both
	 * seen-flags are already set.
	 */
	public static Analytics.Screen getScreenState (PlusIntroActivity target) {
		if (target.screenState != null) return target.screenState;
		else return Analytics.Screen.INTERSTITIAL;
	}


	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130968617);
		ButterKnife.bind(this);

		// ActionBar
		ActionBar aB = getSupportActionBar();
		if (aB != null) {
			aB.setDisplayHomeAsUpEnabled(false);
			aB.hide();
			aB.setDisplayShowTitleEnabled(false);
		}

		// decide which variant of the screen to show
		if (savedInstanceState == null) {
			SharedPreferences sharedPreferences = App.getPreferences();
			SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();

			// let's just look for whether we have been through here before
			boolean hasPerformedPlusIntro = sharedPreferences.getBoolean("hasPerformedPlusIntro", false);
			if (hasPerformedPlusIntro == false) {
				// record (and prep) for future runs
				sharedPrefsEditor.putBoolean("hasPerformedPlusIntro", true);
				screenState = Analytics.Screen.INTERSTITIAL;
			} else {
				// we've been to the plus intro before, so we need to determine if we've seen the follow-up
				boolean hasPerformedPlusFollowupInterstitial = sharedPreferences.getBoolean("hasPerformedPlusFollowupInterstitial", false);
				if (hasPerformedPlusFollowupInterstitial == false) {
					// record (and prep) for future runs
					sharedPrefsEditor.putBoolean("hasPerformedPlusFollowupInterstitial", true);
					screenState = Analytics.Screen.INTERSTITIAL_FOLLOWUP;
				}
			}
			// One editor serves both branches, so a single asynchronous apply saves whichever flag
			// was set.
			sharedPrefsEditor.apply();
		} else {
			// recreating the Activity, don't need the logic and want the same values
			screenState = (Analytics.Screen)savedInstanceState.getSerializable("ANALYTICS_SCREEN_STATE");
		}

		// if this is a follow-up interstitial, we need to swap in the correct text
		if (screenState == Analytics.Screen.INTERSTITIAL_FOLLOWUP) {
			mTitleTextView.setText(R.string.plus_intro_followup_title);
			mSkipButton.setText(R.string.plus_intro_followup_skip);
		}

		if (BillingManager.instance == null) {
			BillingManager.instance = new BillingManager();
		}
		// The instance is created just above, so this assignment never dereferences null.
		BillingManager.instance.plusIntroShown = true;

		if (BillingManager.instance == null) BillingManager.instance = new BillingManager();

		if (!BillingManager.isAvailable(this)) finish();

		// register an observer for the result of the purchase attempt
		PurchaseEvents purchaseEvents = PurchaseEvents.getInstance();
		// A new observer is registered on every onCreate, including recreations after a
		// configuration change.
		purchaseEvents.register(new PlusIntroPurchaseObserver(this));

		mPlusCard.setPurchaseHandler(new PlusIntroPurchaseHandler(this));
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		// persist the screenState
		outState.putSerializable("ANALYTICS_SCREEN_STATE", screenState);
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
		// handleActivityResult returning false means billing did not consume the result. Without a
		// processor, the result always goes to the superclass.
		if (billingManager.billingProcessor != null) {
			unhandled = !billingManager.billingProcessor.handleActivityResult(requestCode, resultCode, data);
		} else {
			unhandled = true;
		}

		if (unhandled) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Skipping only closes the screen. The seen-flags were already saved in onCreate.
	 */
	@OnClick(R.id.skip_button)
	public void skip () {
		finish();
	}
}
