package cm.confide.android;

import android.os.Bundle;

import lib.CompatActionBar;
import lib.CompatActivity;
import lib.InjectedClick;
import lib.ViewInjection;

public class ComposeSuccessActivity
        extends CompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide the action bar
        CompatActionBar actionBar = getCompatActionBar();
        // The action bar is hidden only when one exists.
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_compose_success);

        ViewInjection.inject(this);
    }

    @InjectedClick
    public void done() {
        finish();
    }
}
