/*
 * Launcher after login. Without a session it hands off to the welcome flow and closes. With one,
 * it sets up the toolbar and a single chats tab. On a fresh start it adds the conversation list
 * and the compose button, and it may open one onboarding screen. The toolbar's settings action
 * opens SettingsActivity.
 */
package cm.confide.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.core.BaseActivity;
import butterknife.ButterKnife;
import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.SettingsActivity;
import cm.confide.android.WelcomeActivity;
import cm.confide.android.activities.intro.ComposeReverseActivity;
import cm.confide.android.activities.intro.ContactPermissionActivity;
import cm.confide.android.activities.intro.ProEnrollActivity;
import cm.confide.android.activities.intro.FacebookIntroActivity;
import cm.confide.android.activities.messaging.InviteTeamActivity;
import cm.confide.android.fragments.messaging.ChatsFragment;
import cm.confide.android.fragments.messaging.ComposeButtonFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

/**
 * The launcher: the toolbar as action bar, the section tabs and the bottom navigation.
 */
public class MainActivity extends BaseActivity {
    /**
     * Bound by ButterKnife.bind in onCreate; they stay null on the logged-out path, which returns
     * before binding.
     */
    Toolbar mToolbar;
    TabLayout tabLayout;
    BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.session == null) {
            // Logged out: the welcome screens, whose login or signup opens this screen again.
            startActivity(new Intent(this, WelcomeActivity.class));
            // Finishing keeps the logged-out user from landing back on an empty launcher; the
            // return skips setting up a layout that won't be shown.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Needs mToolbar already bound, so it comes after ButterKnife.bind; the options menu below
        // is inflated into this toolbar.
        setSupportActionBar(mToolbar);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_chats));
        // savedInstanceState is null only on a fresh start; after recreation the fragment manager
        // restores both fragments itself, so adding them again would stack duplicates, and
        // onboarding doesn't reopen.
        if (savedInstanceState == null) {
            // The chats tab: the conversation list and the compose button over it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new ChatsFragment())
                    .add(R.id.compose_button_container, new ComposeButtonFragment())
                    .commit();
            startOnboarding();
        }
    }

    /**
     * After sign-in, the first onboarding screen whose "hasPerformed…" flag is not stored yet (each
     * screen stores its own when done); then, until the contacts permission is granted, its screen.
     */
    private void startOnboarding() {
        // Only the first missing step opens per call: e.g. with the compose-reverse and Facebook
        // flags stored but not the invite one, InviteTeamActivity opens and the later steps wait
        // for another fresh start of this screen.
        SharedPreferences prefs = App.getPreferences();
        if (!prefs.getBoolean("hasPerformedComposeReverse", false)) {
            startActivity(new Intent(this, ComposeReverseActivity.class));
        } else if (!prefs.getBoolean("hasPerformedFacebookIntro", false)) {
            startActivity(new Intent(this, FacebookIntroActivity.class));
        } else if (!prefs.getBoolean("hasPerformedInviteTeam", false)) {
            startActivity(new Intent(this, InviteTeamActivity.class));
        } else if (!prefs.getBoolean("hasPerformedProEnroll", false)) {
            startActivity(new Intent(this, ProEnrollActivity.class));
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, ContactPermissionActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_actions, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; other ids fall through to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
