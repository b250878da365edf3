/*
 * Shows a Facebook intro screen. Both of its buttons record under the hasPerformedFacebookIntro
 * preference that the intro has been seen; connect then closes and reopens the Facebook session,
 * while skip closes the screen. A FacebookLifecycleHelper built in onCreate receives the
 * activity's resume, pause, activity-result and save-state calls, so it must exist before any of
 * them run.
 */
package cm.confide.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;
import common.ClickHandler;
import common.ViewInjection;
import lib.FacebookConnector;
import lib.FacebookLifecycleHelper;
import lib.FacebookSessionCallback;

public class FacebookIntroActivity extends BaseActivity {
    private FacebookLifecycleHelper facebookHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_facebook_intro);
        ViewInjection.inject(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.hide();
        }

        // Every later lifecycle method forwards to this helper without a null check.
        facebookHelper = new FacebookLifecycleHelper(this, new FacebookSessionCallback(this));
        facebookHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        facebookHelper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the helper, whatever the request code.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        facebookHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookHelper.onSaveInstanceState(outState);
    }

    @ClickHandler
    public void connect() {
        // The flag is saved before the session is touched, so the intro counts as seen whether or
        // not connecting succeeds.
        SharedPreferences.Editor editor = App.getPreferences().edit();
        editor.putBoolean("hasPerformedFacebookIntro", true);
        editor.apply();

        FacebookConnector.closeSession();
        FacebookConnector.openSession(this);
    }

    @ClickHandler
    public void skip() {
        // Unlike connect, skip leaves the session untouched and finishes at once.
        SharedPreferences.Editor editor = App.getPreferences().edit();
        editor.putBoolean("hasPerformedFacebookIntro", true);
        editor.apply();

        finish();
    }
}
