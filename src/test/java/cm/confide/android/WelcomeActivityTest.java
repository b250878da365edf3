/*
 * Checks the welcome pager and the login-or-signup choice on its last page. Skip jumps to that
 * page, signup and login each start their activity, and login's OK result closes the welcome
 * screens and opens MainActivity. Back steps to the previous page and, on the first page, finishes
 * the screen and sets App.welcomeCancelled. page is shared with VerifyUserActivityTest to reach a
 * page's fragment.
 */
package cm.confide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import cm.confide.android.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The welcome pager and its last page's choice of login or signup. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the pager's adapter for the page at a position; the Fragment cast holds only while the
     * adapter's pages are fragments.
     */
    static Fragment page(WelcomeActivity activity, int position) {
        return (Fragment) activity.mViewPager.getAdapter().instantiateItem(activity.mViewPager, position);
    }

    @Test
    public void skipLeadsToLoginWhoseResultOpensTheMainScreen() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Five pages: a plain page first and the login-or-signup choice last, at index 4.
        assertEquals(5, activity.mViewPager.getAdapter().getCount());
        assertTrue(page(activity, 0) instanceof WelcomePageFragment);

        activity.findViewById(R.id.skip_button).performClick();
        idle();
        // Skip lands on the last page, index 4.
        assertEquals(4, activity.mViewPager.getCurrentItem());
        WelcomeLoginSignupFragment choice = (WelcomeLoginSignupFragment) page(activity, 4);

        choice.mSignupButton.performClick();
        idle();
        assertEquals(SignupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        choice.mLoginButton.performClick();
        idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Login's OK result makes the welcome screens finish with OK and start MainActivity.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWandPageHoldsTheDemoMessageAndBackStepsToThePreviousPageThenCancels() {
        // The flag is static and outlives tests, so it is cleared first and this test alone sets
        // it.
        App.welcomeCancelled = false;
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Jumps to page 1 without animation; page 2, the wand page, is asked for next to it.
        activity.mViewPager.setCurrentItem(1, false);
        idle();
        WelcomeWandFragment wand = (WelcomeWandFragment) page(activity, 2);
        assertEquals(activity.getString(R.string.welcome_wand_title), wand.messageFragment.messageText);
        assertTrue(wand.messageFragment.embedded);
        // Back on page 1 steps to page 0 and leaves the screen open; back on page 0 finishes it
        // and records the cancel.
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertTrue(!activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(App.welcomeCancelled);
    }
}
