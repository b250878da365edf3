/*
 * Wires the chats screen's compose button at bind time and detaches that wiring on unbind. unbind
 * may run once per binding.
 */
package cm.confide.android.fragments.messaging;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cm.confide.android.R;

import common.ComposeClickListener;

public class ChatsFragment_ViewBinding implements Unbinder {
    private ChatsFragment target;

    private View composeView;

    public ChatsFragment_ViewBinding(final ChatsFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no compose view; the description string names the method in
        // that error.
        composeView = Utils.findRequiredView(source, R.id.compose, "method 'compose'");
        view = composeView;
        view.setOnClickListener(new ComposeClickListener(this, target));
    }

    @Override
    public void unbind() {
        // A cleared target marks a binding already unbound, so a second unbind call fails instead
        // of running silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;
            composeView.setOnClickListener(null);
            composeView=null;
        }
    }
}
