/*
 * Tests for the Facebook intro and compose success screens, each run for the class in the intro
 * package and for the one in cm.confide.android. signIn and click are shared with OnboardingTest.
 * connect plays the Facebook app: it clicks connect, takes the login intent the screen started for
 * a result, and hands a chosen result back. The last test builds each screen and checks that ids
 * from the other class's layout are not shown.
 */
package cm.confide.android.activities.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.core.Session;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.api.Net;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** The onboarding screens, newer and older versions: compose success, Facebook intro. */
@RunWith(RobolectricTestRunner.class)
public class IntroScreensTest {
    /** A signed-in user on the stand-in server. */
    static ApiServer.ServerUser signIn() throws Exception {
        // Creates a user on a fresh server, starts a session with a token issued for that user,
        // and waits until the app reports that user as current.
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@acme.com", null, "secret1");
        Session.start(server.issueToken(ann), null);
        Net.await(() -> App.instance.getCurrentUser() != null);
        return ann;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connect, then the Facebook app (the test) answers the login with this result. */
    static void connect(Activity activity, int button, int resultCode, Intent answer) {
        click(activity, button);
        // The intro counts as done as soon as connect is pressed, before any login result arrives.
        assertTrue(App.getPreferences().getBoolean("hasPerformedFacebookIntro", false));
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_ACTION, login.intent.getAction());
        // The result is handed back with the same intent the screen started, and idling lets the
        // screen handle it.
        shadowOf(activity).receiveResult(login.intent, resultCode, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent token(String token) {
        // The login result carries a token and a user id in the LoginManager extras.
        return new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token).putExtra(LoginManager.EXTRA_USER_ID, "100");
    }

    /** Both versions: a login links the account and ends the intro; cancel, errors and skip. */
    static void connectOrSkip(Class<? extends Activity> screen, int connect, int skip) throws Exception {
        ApiServer.ServerUser ann = signIn();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // A cancelled login leaves the screen open and shows nothing.
        connect(activity, connect, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        connect(activity, connect, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        assertEquals(activity.getString(R.string.facebook_intro_error), ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the next wait see only a toast from the empty-token attempt,
        // not the earlier error toast.
        ShadowToast.reset();
        // the server turns down an empty token: the error shows, the intro stays
        connect(activity, connect, Activity.RESULT_OK, token(""));
        Net.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(activity.isFinishing());
        assertNull(ann.facebookToken);

        connect(activity, connect, Activity.RESULT_OK, token("fb-token-1"));
        // The link request is asynchronous, so the test polls until the screen finishes, then
        // checks that the server stored the token.
        Net.await(activity::isFinishing);
        assertEquals("fb-token-1", ann.facebookToken);

        // Clearing the preferences lets the skip check show that the flag is set by skip itself.
        App.getPreferences().edit().clear().commit();
        Activity again = Robolectric.buildActivity(screen).setup().get();
        click(again, skip);
        assertTrue(again.isFinishing());
        assertTrue(App.getPreferences().getBoolean("hasPerformedFacebookIntro", false));
    }

    @Test
    public void connectOrSkip() throws Exception {
        connectOrSkip(FacebookIntroActivity.class, R.id.btnConnect, R.id.btnSkip);
    }

    @Test
    public void olderVersionConnectsOrSkips() throws Exception {
        connectOrSkip(cm.confide.android.FacebookIntroActivity.class,
                R.id.intro_facebook_connect_button, R.id.intro_facebook_skip_button);
    }

    @Test
    public void composeSuccessDoneFinishesBothVersions() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ComposeSuccessActivity.class,
                cm.confide.android.ComposeSuccessActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertFalse(activity.isFinishing());
            // Each class has its own done button id, chosen by comparing the class.
            click(activity, screen == ComposeSuccessActivity.class ? R.id.done_btn : R.id.done_button);
            assertTrue(activity.isFinishing());
        }
    }

    /** Screens that share a layout with the other version show none of its controls. */
    @Test
    public void eachVersionShowsOnlyItsOwnControls() {
        // Each row lists a screen class, then ids that belong to the other class's layout. For the
        // signup screen, the row gives the toolbar id.
        Object[][] screens = {
            {ComposeSuccessActivity.class, R.id.done_button},
            {cm.confide.android.ComposeSuccessActivity.class, R.id.done_btn},
            {FacebookIntroActivity.class, R.id.intro_facebook_connect_button, R.id.intro_facebook_skip_button},
            {cm.confide.android.FacebookIntroActivity.class, R.id.btnConnect, R.id.btnSkip},
            {ComposeReverseActivity.class, R.id.skip_button, R.id.compose_send},
            {cm.confide.android.ComposeReverseActivity.class, R.id.skip_btn, R.id.send_btn},
            {cm.confide.android.SignupActivity.class, R.id.toolbar},
        };
        for (Object[] screen : screens) {
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            for (int i = 1; i < screen.length; i++) {
                View view = activity.findViewById((Integer) screen[i]);
                // The failure message names the resource entry of the view that was shown, which
                // makes the failing row easy to read.
                assertFalse(screen[0] + " shows " + activity.getResources().getResourceEntryName(view.getId()), view.isShown());
            }
        }
    }
}
