package cm.confide.android;

import android.app.Application;
import android.content.SharedPreferences;

import app.BillingManager;

/**
 * The application: created first in the process, it keeps the one instance the app's classes reach.
 */
public class App extends Application {
    public static App instance;
    /** Plus: whether the user has it (isPremium()); the billing manager's one instance. */
    public static BillingManager entitlements;

    public static App getInstance() {
        return instance;
    }

    /** The app's own preferences (flags such as the intro screens already shown). */
    public static SharedPreferences getPreferences() {
        return instance.getSharedPreferences("app", MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        entitlements = BillingManager.instance = new BillingManager();
    }
}
