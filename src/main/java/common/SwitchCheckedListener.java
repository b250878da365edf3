/*
 * Forwards each checked change of the conversation-context switch to the fragment's onChecked,
 * passing the new state.
 */
package common;

import android.widget.CompoundButton;

import cm.confide.android.fragments.settings.ConversationContextSettingsFragment;
import cm.confide.android.fragments.settings.ConversationContextSettingsFragment_ViewBinding;

/** Hands the conversation-context switch's changes to its fragment. */
public class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final ConversationContextSettingsFragment target;

    public SwitchCheckedListener(ConversationContextSettingsFragment_ViewBinding binding, ConversationContextSettingsFragment target) {
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires for taps and also for setChecked calls that change the state.
        target.onChecked(isChecked);
    }
}
