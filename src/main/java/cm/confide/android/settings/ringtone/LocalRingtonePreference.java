package cm.confide.android.settings.ringtone;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * The notification sound: the URI string of the chosen sound ("" for none), picked in
 * app.core.RingtonePreferenceDialog and kept in the preferences under this preference's key.
 */
public class LocalRingtonePreference extends DialogPreference {
    public String ringtoneUri;

    public LocalRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        ringtoneUri = getPersistedString((String) defaultValue);
    }

    /** Whether the change listener, if any, accepts this value. */
    public boolean isValidValue(String uri) {
        return callChangeListener(uri);
    }

    public void persistValue(String uri) {
        persistString(uri);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }
}
