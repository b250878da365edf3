/*
 * Passes each finished edit of the message field to ComposeReverseActivity's send-button refresh;
 * the two earlier callbacks do nothing.
 */
package lib;

import android.text.Editable;
import android.text.TextWatcher;

import cm.confide.android.ComposeReverseActivity;

/** The older reverse compose's message field: each change updates Send and Skip. */
public final class MessageTextWatcher implements TextWatcher {
    private final ComposeReverseActivity activity;

    public MessageTextWatcher(ComposeReverseActivity activity) {
        this.activity = activity;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after deletions too, so emptying the field also refreshes the button.
        ComposeReverseActivity.refreshSendButton(activity);
    }
}
