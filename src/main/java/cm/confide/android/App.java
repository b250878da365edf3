package cm.confide.android;

import android.app.Application;

/**
 * The application: created first in the process, it keeps the one instance the app's classes reach.
 */
public class App extends Application {
    public static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
