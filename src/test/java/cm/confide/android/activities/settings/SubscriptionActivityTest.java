/*
 * Robolectric tests of SubscriptionActivity's two states. Without Plus the offer layout is shown,
 * a purchase attempt leaves the user unpaid, and a snackbar appears with the button bar lifted
 * above it. With Plus the subscribed layout is shown and its button opens the app's store page.
 * dropPurchase clears the static yearly flag after each test so one test's purchase does not carry
 * into the next.
 */
package cm.confide.android.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.BillingManager;

import cm.confide.android.App;
import cm.confide.android.R;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.material.snackbar.Snackbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    @After
    public void dropPurchase() {
        BillingProcessor.setSubscribedForTest(BillingManager.SKU_YEARLY, false);
    }

    private SubscriptionActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class);
        // setup() runs create, start and resume, so the layouts are already chosen when the
        // activity is returned.
        return Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
    }

    @Test
    public void unpaidUserSeesOfferAndPurchaseEndsUnpaidWithSnackbarAboveButton() {
        SubscriptionActivity activity = start();
        assertEquals(View.VISIBLE, activity.mUnsubscribedLayout.getVisibility());
        assertEquals(View.GONE, activity.mSubscribedLayout.getVisibility());
        assertEquals("Not now", activity.manageButton.getText().toString());

        activity.mPlusCard.findViewById(R.id.subscribe_monthly).performClick();
        // The purchase result arrives on the main looper, so running the looper lets the activity
        // react before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The attempt does not leave the user premium, and the offer layout stays.
        assertFalse(App.entitlements.isPremium());
        assertEquals(View.VISIBLE, activity.mUnsubscribedLayout.getVisibility());
        // The snackbar is added last, so it is the container's final child.
        View snackbar = activity.container.getChildAt(activity.container.getChildCount() - 1);
        assertTrue(snackbar instanceof Snackbar.SnackbarLayout);
        // SnackBarAwareBehavior lifts the button bar above the snackbar
        View buttonBar = (View) activity.manageButton.getParent();
        assertTrue(snackbar.getHeight() > 0);
        // The bar moves up by the snackbar's full height, within half a pixel. For example, a
        // snackbar 48 px tall at translationY 0 puts the bar at -48.
        assertEquals(snackbar.getTranslationY() - snackbar.getHeight(), buttonBar.getTranslationY(), 0.5f);

        activity.manageButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // When unsubscribed, the button reads "Not now" and closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchasedPlusShowsSubscribedLayoutAndManageOpensStore() {
        // The flag is set before the activity starts because the layout is chosen when the
        // activity is created.
        BillingProcessor.setSubscribedForTest(BillingManager.SKU_YEARLY, true);
        SubscriptionActivity activity = start();
        assertEquals(View.VISIBLE, activity.mSubscribedLayout.getVisibility());
        assertEquals(View.GONE, activity.mUnsubscribedLayout.getVisibility());
        assertEquals("Manage subscription", activity.manageButton.getText().toString());

        activity.manageButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link ends with this app's package name, so it opens the app's own subscription
        // page.
        assertTrue(store.getDataString().endsWith("package=" + activity.getPackageName()));
    }
}
