/*
 * Store writer backed by Android SharedPreferences, using the default preferences file when no
 * name is given and a private named file otherwise.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SharedPrefsStore implements StoreWriter {
  public final String name;
  public final SharedPreferences.Editor editor;

  /**
   * The editor is created once here and kept for later writes; the lint warning is suppressed
   * because the constructor neither commits nor applies.
   */
  @SuppressLint("CommitPrefEdits")
  public SharedPrefsStore(@NotNull Context context, String name, @Nullable String prefsName) {
    this.name = name;
    // Using the application context means the store keeps no reference to a shorter-lived context.
    Context appContext = context.getApplicationContext();
    final SharedPreferences prefs;
    if (prefsName == null) {
      prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }
    else {
      prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    editor = prefs.edit();
  }
}
