/*
 * Robolectric test of PlusPleaActivity in a single pass: building it stores the splash-seen flag,
 * and the yearly button carries its label. Learn more swaps itself for the features list, the
 * info_retract view opens a dialog, and Skip closes the screen.
 */
package cm.confide.android.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import cm.confide.android.App;
import cm.confide.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlusPleaActivityTest {
    @Test
    public void pleaOffersPlanAndShowsFeaturesOnLearnMore() {
        PlusPleaActivity activity = Robolectric.buildActivity(PlusPleaActivity.class).setup().get();
        // Read with a default of false, so true can only have come from the activity itself.
        assertTrue(App.getPreferences().getBoolean("hasPerformedPlusPleaSplash", false));
        Button yearly = activity.mPlusSubscribeButtons.findViewById(R.id.subscribe_yearly);
        assertEquals("Yearly (best value)", yearly.getText().toString());

        activity.mLearnMoreButton.performClick();
        // Clicks post work to the paused main looper; idle() runs it before each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.mLearnMoreButton.getVisibility());
        assertEquals(View.VISIBLE, activity.mFeaturesScrollView.getVisibility());
        // without the attachment plan the features list stickers, not unlimited attachments
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feature_stickers).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.feature_unlimited_attachments).getVisibility());

        activity.findViewById(R.id.info_retract).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog is the most recent dialog shown, here the one info_retract opened.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.skip_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
