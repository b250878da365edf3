/*
 * Shows a switch for whether conversation context is on, backed by one boolean preference under
 * ENABLED_KEY. The switch starts from the stored value each time the view is created, and
 * onChecked stores a new one.
 */
package cm.confide.android.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.core.PrefsStore;
import butterknife.ButterKnife;

import cm.confide.android.R;

/** The setting that turns the conversation context (the last message sent in a thread) on or off. */
public class ConversationContextSettingsFragment extends Fragment {
    public static final String ENABLED_KEY = "conversationContextEnabled";

    TextView textView;
    SwitchCompat switchCompat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_context_settings, container, false);
        ButterKnife.bind(this, view);
        // The switch is refreshed on every view creation, so it matches isEnabled, which passes
        // true as the fallback when nothing has been stored.
        switchCompat.setChecked(isEnabled());
        return view;
    }

    /**
     * This is static so other code can ask for the setting without an instance of this fragment.
     */
    public static boolean isEnabled() {
        return PrefsStore.getBoolean(ENABLED_KEY, true);
    }

    public void onChecked(boolean checked) {
        PrefsStore.putBoolean(ENABLED_KEY, checked);
    }
}
