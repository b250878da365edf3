/*
 * Shows the next invite field after any edit that leaves this field non-empty; it never hides it,
 * so clearing the text leaves the next field visible.
 */
package o;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/** Reveals the next invite field once this one holds text. */
public final class InviteTextWatcher implements TextWatcher {
    private final TextView next;

    public InviteTextWatcher(Activity activity, TextView next, TextView field) {
        this.next = next;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no next field given, edits do nothing.
        if (next != null && !TextUtils.isEmpty(s)) next.setVisibility(View.VISIBLE);
    }
}
