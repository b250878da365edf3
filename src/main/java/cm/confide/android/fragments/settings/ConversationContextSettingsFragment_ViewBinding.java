/*
 * Connects the settings fragment's text view and switch at bind time and clears them on unbind.
 * The switch is both stored in a fragment field and given a checked-change listener, so unbind
 * must null the fields and remove the listener. Calling unbind twice throws.
 */
package cm.confide.android.fragments.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cm.confide.android.R;

import androidx.appcompat.widget.SwitchCompat;
import common.SwitchCheckedListener;

public class ConversationContextSettingsFragment_ViewBinding implements Unbinder {
    private ConversationContextSettingsFragment target;

    private View switchCompatView;

    public ConversationContextSettingsFragment_ViewBinding(final ConversationContextSettingsFragment target, View source) {
        this.target = target;

        View view;
        target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
        // The switch is looked up once as a plain view, then cast and stored. The same view object
        // is kept for removing the listener later.
        view = Utils.findRequiredView(source, R.id.switch_compat, "field 'switchCompat' and method 'onChecked'");
        target.switchCompat = Utils.castView(view, R.id.switch_compat, "field 'switchCompat'", SwitchCompat.class);
        switchCompatView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new SwitchCheckedListener(this, target));
    }

    @Override
    public void unbind() {
        // The target is copied to a local before the field is cleared, so its views can still be
        // nulled after this binding lets go of it.
        ConversationContextSettingsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.textView = null;
            target.switchCompat = null;
            ((CompoundButton) switchCompatView).setOnCheckedChangeListener(null);
            switchCompatView=null;
        }
    }
}
