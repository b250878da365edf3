/*
 * Shows the settings screen by hosting a SettingsFragment and forwarding lifecycle events to a
 * Facebook UiLifecycleHelper. onCreate builds the helper with a SettingsDelegateCallback bound to
 * this activity. onResume, onPause, onActivityResult and onSaveInstanceState then each pass their
 * call on to the helper after the superclass runs.
 */
package cm.confide.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;
import cm.confide.android.fragments.settings.SettingsFragment;
import com.facebook.UiLifecycleHelper;
import common.SettingsDelegateCallback;

/**
 * Displays the user preferences.
 */
public class SettingsActivity extends BaseActivity
{
    // ----------------------------
    // Member data

    private UiLifecycleHelper delegate;

    // ----------------------------
    // Activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Default behavior first
        super.onCreate(savedInstanceState);

        // Create the delegate
        delegate = new UiLifecycleHelper(this, new SettingsDelegateCallback(this));
        // The helper gets the saved bundle so that state written by delegate.onSaveInstanceState
        // can come back after recreation.
        delegate.onCreate(savedInstanceState);

        // Set up fragments
        if (savedInstanceState == null) {
            // Add settings fragment
            SettingsFragment fragment = new SettingsFragment();
            // The launching intent's extras become the fragment's arguments, so callers configure
            // the fragment through the intent.
            fragment.setArguments(getIntent().getExtras());
            // This runs only on a fresh start; after recreation the fragment manager restores the
            // existing fragment, and adding it again would stack a second copy.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }

        // Set settings icon for ActionBar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, for example under a theme with no action bar.
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.ic_settings_white_24dp);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        delegate.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        delegate.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        delegate.onSaveInstanceState(outState);
    }
}
