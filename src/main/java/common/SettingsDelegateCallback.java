package common;

import com.facebook.Session;
import com.facebook.SessionState;

import cm.confide.android.SettingsActivity;

/**
 * The settings screen's Facebook session callback. No settings entry shows the Facebook session, so
 * a change of it leaves the screen as it is.
 */
public class SettingsDelegateCallback implements Session.StatusCallback {
    public SettingsDelegateCallback(SettingsActivity activity) {
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
    }
}
