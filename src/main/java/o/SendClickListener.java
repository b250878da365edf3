/*
 * Binds the recipient picker's send button to send() through the view-binding library's debouncing
 * listener, so rapid repeat taps are dropped; the binding passed in is not kept.
 */
package o;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import cm.confide.android.fragments.intro.MultiRecipientPickerFragment;
import cm.confide.android.fragments.intro.MultiRecipientPickerFragment_ViewBinding;

/** Send, in the reverse compose's recipient picker. */
public final class SendClickListener extends DebouncingOnClickListener {
    private final MultiRecipientPickerFragment target;

    public SendClickListener(MultiRecipientPickerFragment_ViewBinding<?> binding, MultiRecipientPickerFragment target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.send();
    }
}
