/*
 * Hooks compose's message field so that each finished edit makes ComposeActivity recompute its
 * screen state.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

import cm.confide.android.activities.messaging.ComposeActivity;

/** Compose's message field: each change refreshes the screen's state (send button, bars, emoji size). */
public class MessageTextWatcher implements TextWatcher {
    private final ComposeActivity activity;

    public MessageTextWatcher(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Refreshing only after the change lands means the state is worked out from the final
        // text; the two earlier hooks stay empty.
        ComposeActivity.refreshStateFrom(activity);
    }
}
