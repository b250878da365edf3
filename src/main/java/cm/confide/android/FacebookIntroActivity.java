package cm.confide.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import lib.CompatActionBar;
import lib.CompatActivity;
import lib.FacebookConnector;
import lib.FacebookLifecycleHelper;
import lib.FacebookSessionCallback;
import lib.InjectedClick;
import lib.ViewInjection;

/**
 * Offers a Facebook connection or a skip. Either choice records hasPerformedFacebookIntro so the
 * intro is not offered again.
 */
public class FacebookIntroActivity extends CompatActivity {
    private FacebookLifecycleHelper facebookHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_facebook_intro);
        ViewInjection.inject(this);

        CompatActionBar actionBar = getCompatActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpEnabled(false);
            actionBar.refresh();
            actionBar.hide();
        }

        // The helper must receive each lifecycle callback below to track the session, so every
        // override forwards to it.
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

    @InjectedClick
    public void connect() {
        // The flag is written before login starts, so the intro counts as done even if login fails
        // or is abandoned.
        SharedPreferences.Editor editor = App.getPreferences().edit();
        editor.putBoolean("hasPerformedFacebookIntro", true);
        editor.apply();

        // Any current session is closed first, so openSession always starts from a closed state.
        FacebookConnector.closeSession();
        FacebookConnector.openSession(this);
    }

    @InjectedClick
    public void skip() {
        SharedPreferences.Editor editor = App.getPreferences().edit();
        editor.putBoolean("hasPerformedFacebookIntro", true);
        editor.apply();

        finish();
    }
}
