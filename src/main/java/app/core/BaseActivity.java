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
    private Events.Subscriber subscriber;

    /** A screen that keeps part of its work in a delegate returns it here; called once, from onCreate. */
    protected ActivityDelegate createDelegate() {
        return null;
    }

    /** A screen that listens to the bus returns its subscriber here; registered while the screen lives. */
    public Events.Subscriber getEventSubscriber() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createDelegate();
        subscriber = getEventSubscriber();
        if (subscriber != null) Events.bus.register(subscriber);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (delegate != null) delegate.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (delegate != null) delegate.onDestroy();
        if (subscriber != null) Events.bus.unregister(subscriber);
        super.onDestroy();
    }

    /** Ends the screen with the given result code for its caller. */
    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /** The older screens' name for getSupportFragmentManager(). */
    protected final FragmentManager fragmentManager = getSupportFragmentManager();
}
