/*
 * Runs the Plus upsell screen twice in one test, because the first launch writes
 * "hasPerformedPlusIntro" and that preference is what makes the second launch show the follow-up
 * version with its "No thanks" button. The second launch also records
 * "hasPerformedPlusFollowupInterstitial". On that screen, a yearly subscribe click is followed by
 * idling the main looper so the billing reply is handled. An unpaid reply returns to the offer
 * without finishing. Only a purchase that BillingManager reports closes the screen.
 */
package cm.confide.android.activities.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.BillingManager;

import cm.confide.android.App;
import cm.confide.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlusIntroActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so its views are filled in
     * before the test reads them.
     */
    private PlusIntroActivity start() {
        return Robolectric.buildActivity(PlusIntroActivity.class).setup().get();
    }

    @Test
    public void interstitialThenFollowupThenPurchaseAttempts() {
        PlusIntroActivity first = start();
        assertEquals("Meet Plus", first.mTitleTextView.getText().toString());
        assertTrue(App.getPreferences().getBoolean("hasPerformedPlusIntro", false));
        first.mSkipButton.performClick();
        // The finish caused by the skip click runs only once the main looper has been drained, so
        // isFinishing is checked after the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        PlusIntroActivity followup = start();
        assertEquals("Still thinking about Plus?", followup.mTitleTextView.getText().toString());
        assertEquals("No thanks", followup.mSkipButton.getText().toString());
        assertTrue(App.getPreferences().getBoolean("hasPerformedPlusFollowupInterstitial", false));

        // the store answers unpaid: the offer comes back
        followup.mPlusCard.findViewById(R.id.subscribe_yearly).performClick();
        // Without this idle the billing reply would still be queued, and loading would still be
        // showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, followup.mLoading.getVisibility());
        assertEquals(View.VISIBLE, followup.mPlusIntro.getVisibility());
        assertFalse(followup.isFinishing());

        // a completed purchase closes the screen
        BillingManager.instance.onProductPurchased(BillingManager.SKU_YEARLY);
        // No idle follows the purchase because the screen is expected to finish during the
        // onProductPurchased call itself.
        assertTrue(followup.isFinishing());
    }
}
