/*
 * Wraps the app's default SharedPreferences in static typed getters and setters. Each call fetches
 * the preferences again through the App instance, and each write applies its own edit with
 * apply(), so a read in the same process right after a write sees the new value while the disk
 * write finishes later.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cm.confide.android.App;

/**
 * Small settings that the app keeps under fixed keys, read and written in the app's default
 * SharedPreferences. Writes are applied asynchronously.
 */
public final class PrefsStore {
    private PrefsStore() {
    }

    private static SharedPreferences prefs() {
        // Reads through App.getInstance(), so it needs the app object to exist.
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * A removed key reads back as the caller's default.
     */
    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
