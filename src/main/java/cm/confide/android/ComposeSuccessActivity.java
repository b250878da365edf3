/*
 * Shows the success screen that ComposeReverseActivity starts after sending a message. The screen
 * hides its action bar and closes when done is clicked.
 */
package cm.confide.android;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;
import common.ClickHandler;
import common.ViewInjection;

public class ComposeSuccessActivity
        extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide the action bar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, so the hide call
        // is guarded.
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_compose_success);

        ViewInjection.inject(this);
    }

    @ClickHandler
    public void done() {
        finish();
    }
}
