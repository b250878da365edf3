/*
 * Sends the search field's text, after each edit is applied, to the inner recipient list's filter.
 * The list is looked up fresh on every change through the multi-picker's static accessor.
 */
package o;

import android.text.Editable;
import android.text.TextWatcher;

import cm.confide.android.fragments.intro.MultiRecipientPickerFragment;

/** The picker's search field: the list shows the recipients that match what is typed. */
public final class RecipientTextWatcher implements TextWatcher {
    private final MultiRecipientPickerFragment fragment;

    public RecipientTextWatcher(MultiRecipientPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        RecipientPickerFragment picker = MultiRecipientPickerFragment.getRecipientsFragment(fragment);
        // With no inner picker yet the edit is ignored; filtering happens on the next change.
        if (picker != null) picker.filter(s.toString());
    }
}
