/*
 * Adapts two view bindings' compose clicks into a call to the target fragment's compose(). Because
 * it extends DebouncingOnClickListener, a quick burst of clicks opens compose once.
 */
package common;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import cm.confide.android.fragments.messaging.ChatsFragment;
import cm.confide.android.fragments.messaging.ChatsFragment_ViewBinding;
import cm.confide.android.fragments.messaging.ComposeButtonFragment;
import cm.confide.android.fragments.messaging.ComposeButtonFragment_ViewBinding;

/** The compose click of the chats tab and of the compose button: opens compose (debounced). */
public class ComposeClickListener extends DebouncingOnClickListener {
    /**
     * Only the target's compose method is kept; the binding argument serves to select the
     * constructor.
     */
    private final Runnable compose;

    public ComposeClickListener(ChatsFragment_ViewBinding binding, final ChatsFragment target) {
        compose = target::compose;
    }

    public ComposeClickListener(ComposeButtonFragment_ViewBinding<?> binding, final ComposeButtonFragment target) {
        compose = target::compose;
    }

    @Override
    public void doClick(View v) {
        compose.run();
    }
}
