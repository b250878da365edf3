/*
 * Checks MainActivity as the launcher opens it: with a session and every onboarding flag stored it
 * shows the toolbar, tabs, bottom navigation and chat list and its button starts ComposeActivity;
 * with a session but missing flags it starts one onboarding screen each launch, in a fixed order;
 * with no session it finishes and starts the welcome screens. onboarded stores all four onboarding
 * flags and grants the contacts permission. assertLoggedOutToWelcome is public and static so
 * logout tests elsewhere end with the same check.
 */
package cm.confide.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import app.core.PasscodeManager;
import app.core.Session;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.WelcomeActivity;
import cm.confide.android.activities.intro.ContactPermissionActivity;
import cm.confide.android.activities.intro.FacebookIntroActivity;
import cm.confide.android.activities.messaging.InviteTeamActivity;
import cm.confide.android.api.Net;
import cm.confide.android.activities.messaging.ComposeActivity;
import cm.confide.android.fragments.messaging.ChatsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The intent the package manager hands a launcher for this app, so each build goes through the
     * app's real entry point.
     */
    private static Intent launch() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void launcherShowsToolbarTabsAndChats() throws Exception {
        server.ApiServer server = Net.server();
        Session.start(server.issueToken(server.createUser("Ann", "Lee", "ann@example.com", null, "secret1")), null);
        onboarded();
        Intent launch = launch();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertNotNull(App.getInstance());
        // Compares mToolbar with itself when a support action bar is set and with null otherwise,
        // so it fails when mToolbar exists but no action bar was set.
        assertEquals(activity.mToolbar, activity.getSupportActionBar() == null ? null : activity.mToolbar);
        assertEquals("Chats", activity.tabLayout.getTabAt(0).getText().toString());
        assertNotNull(activity.bottomNavigationView.getMenu().findItem(R.id.navigation_chats));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ChatsFragment);
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ComposeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The onboarding screens done: the main screen stays. */
    static void onboarded() {
        // commit writes at once, so the next MainActivity built reads every flag; the contacts
        // permission is granted because without it the contact-permission screen still starts.
        App.getPreferences().edit().putBoolean("hasPerformedComposeReverse", true).putBoolean("hasPerformedFacebookIntro", true)
                .putBoolean("hasPerformedInviteTeam", true).putBoolean("hasPerformedProEnroll", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * After a logout: no session, no passcode, and the welcome screens open in a cleared task. Once the old
     * screens are gone, as the cleared task ends them, leaving and reopening the app shows no lock.
     */
    public static void assertLoggedOutToWelcome(ActivityController<?>... oldScreens) {
        // Idling first lets the logout's posted work finish before its results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(App.session);
        assertFalse(PasscodeManager.hasPasscode());
        // Read from the application's shadow rather than an activity's.
        Intent welcome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking ignores other flags, so only these two must be set.
        assertEquals(cleared, welcome.getFlags() & cleared);
        // The old screens are destroyed first, as the cleared task would end them.
        for (ActivityController<?> old : oldScreens) old.pause().stop().destroy();
        ActivityController<WelcomeActivity> start = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        start.pause().stop();
        // Recorded starts are cleared after the stop, so anything found after restart and resume
        // was started by coming back; none must be, so no lock screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        start.restart().resume();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Returns the class name of the first activity a launched MainActivity starts, or null when it
     * starts none.
     */
    private static String onboardingScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void afterSignInTheMainScreenStartsEachOnboardingScreenUntilItsFlagIsStored() throws Exception {
        App.passcodeSet = null; // no passcode lock from an earlier test
        server.ApiServer server = Net.server();
        Session.start(server.issueToken(server.createUser("Ann", "Lee", "ann@example.com", null, "secret1")), null);
        assertEquals("cm.confide.android.activities.intro.ComposeReverseActivity", onboardingScreen());
        // Asked twice with no flag stored: starting a screen stores nothing, so the same screen
        // comes again.
        assertEquals("cm.confide.android.activities.intro.ComposeReverseActivity", onboardingScreen());
        App.getPreferences().edit().putBoolean("hasPerformedComposeReverse", true).commit();
        assertEquals(FacebookIntroActivity.class.getName(), onboardingScreen());
        App.getPreferences().edit().putBoolean("hasPerformedFacebookIntro", true).commit();
        assertEquals(InviteTeamActivity.class.getName(), onboardingScreen());
        App.getPreferences().edit().putBoolean("hasPerformedInviteTeam", true).commit();
        assertEquals("cm.confide.android.activities.intro.ProEnrollActivity", onboardingScreen());
        App.getPreferences().edit().putBoolean("hasPerformedProEnroll", true).commit();
        // With all four flags but no contacts permission the last screen is the permission
        // request; onboarded grants it, and then nothing starts.
        assertEquals(ContactPermissionActivity.class.getName(), onboardingScreen());
        onboarded();
        assertNull(onboardingScreen());
    }

    @Test
    public void withNoSessionTheLauncherOpensTheWelcomeScreens() {
        App.passcodeSet = null; // no passcode lock from an earlier test
        // With no session the launcher finishes at once and starts the welcome screens.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
