package app.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.ActivityDelegate;

/**
 * The app's base screen: every activity extends it.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ActivityDelegate delegate;

    /** A screen that keeps part of its work in a delegate returns it here; called once, from onCreate. */
    protected ActivityDelegate createDelegate() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createDelegate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (delegate != null) delegate.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (delegate != null) delegate.onDestroy();
        super.onDestroy();
    }

    /** The older screens' name for getSupportFragmentManager(). */
    protected final FragmentManager fragmentManager = getSupportFragmentManager();
}
