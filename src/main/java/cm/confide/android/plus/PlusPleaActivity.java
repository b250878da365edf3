/*
 * Shows the subscription upsell screen, records that it was shown, and passes purchase results to
 * the shared billing state. onCreate binds the views and hides the action bar. On a fresh start
 * only, it also stores a preference flag and sends one analytics event. It then marks the intro as
 * shown on the shared BillingManager and closes the screen when billing is unavailable.
 * onActivityResult offers each result to the billing processor first, and only results it does not
 * handle reach the superclass.
 */
package cm.confide.android.plus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.appcompat.app.ActionBar;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.model.User;
import cm.confide.android.views.plus.PlusSubscribeButtons;

import app.Analytics;
import app.BillingManager;
import app.SubscribeClickListener;
import app.core.BaseActivity;

public class PlusPleaActivity extends BaseActivity {
  /**
   * learnMore makes this visible and hides the learn-more button at the same time.
   */
  @BindView(R.id.features_scroll_view) ScrollView mFeaturesScrollView;
  @BindView(R.id.plus_subscribe_buttons) PlusSubscribeButtons mPlusSubscribeButtons;
  @BindView(R.id.learn_more_button) Button mLearnMoreButton;

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_plus_plea);
    ButterKnife.bind(this);

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.hide();
    }

    // A null bundle means a fresh start, so the flag write and the analytics event are not
    // repeated on rotation or restore.
    if (savedInstanceState == null) {
      final SharedPreferences sharedPrefs = App.getPreferences();
      // The flag is written only when unset, which avoids an edit on every later showing; apply
      // saves it asynchronously.
      if (!sharedPrefs.getBoolean("hasPerformedPlusPleaSplash", false)) {
        sharedPrefs.edit().putBoolean("hasPerformedPlusPleaSplash", true).apply();
      }

      // A logged-in user is tracked by id and properties. Otherwise BillingManager's anonymous id is
      // used, with no properties.
      final User user = App.getInstance().getCurrentUser();
      if(user != null) {
        Analytics.trackPlusEvent(String.valueOf(user.userId), Analytics.PlusSource.PLEA_SPLASH,
          Analytics.userProperties(user));
      } else {
        // BillingManager.instance is created on demand at each place this class reads it.
        if (BillingManager.instance == null) BillingManager.instance = new BillingManager();
        Analytics.trackPlusEvent(BillingManager.instance.getAnonymousId(), Analytics.PlusSource.PLEA_SPLASH, null);
      }
    }

    if (BillingManager.instance == null) BillingManager.instance = new BillingManager();
    // This is set on every creation, including restores, unlike the preference flag above.
    BillingManager.instance.plusIntroShown = true;

    if (BillingManager.instance == null) BillingManager.instance = new BillingManager();
    // finish does not return from onCreate, so the subscribe buttons below are still configured
    // before the activity closes.
    if (!BillingManager.isAvailable(this)) {
      finish();
    }

    // Both handlers receive this activity.
    mPlusSubscribeButtons.setCustomizeYearlyButtonHandler(
      new PlusSubscribeButtons.YearlyButtonHandler(this));
    mPlusSubscribeButtons.setClickListener(new SubscribeClickListener(this));
  }

  @Override protected void onActivityResult(final int requestCode, final int resultCode,
                                            final Intent data) {
    if (BillingManager.instance == null) BillingManager.instance = new BillingManager();
    final BillingManager addFriendState = BillingManager.instance;
    // With no billing processor, or one that reports the result as not its own, the result falls
    // through to the default handling.
    if ((addFriendState.billingProcessor == null ||
      !addFriendState.billingProcessor.handleActivityResult(requestCode, resultCode, data))) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @OnClick(R.id.learn_more_button) public void learnMore() {
    // Replaces the button with the full feature list.
    mLearnMoreButton.setVisibility(View.GONE);
    mFeaturesScrollView.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.skip_button) public void skip() {
    // Closes the screen. The preference flag and the analytics event were already handled in
    // onCreate.
    finish();
  }

}
