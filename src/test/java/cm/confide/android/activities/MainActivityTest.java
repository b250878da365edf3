package cm.confide.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import cm.confide.android.App;
import cm.confide.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherShowsToolbarTabsAndChats() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertNotNull(App.getInstance());
        assertEquals(activity.mToolbar, activity.getSupportActionBar() == null ? null : activity.mToolbar);
        assertEquals("Chats", activity.tabLayout.getTabAt(0).getText().toString());
        assertNotNull(activity.bottomNavigationView.getMenu().findItem(R.id.navigation_chats));
    }
}
