/*
 * Sorts recipient token spans by their start offset in the given text, so tokens come out in the
 * order they appear. A span no longer attached to the text starts at -1 and so sorts first.
 */
package o;

import android.text.Spanned;

import cm.confide.android.widget.UserMultiAutoCompleteTextView;

import java.util.Comparator;

/** Orders the recipient tokens by where they start in the text. */
public class SpanStartComparator implements Comparator<UserMultiAutoCompleteTextView.RecipientToken> {
    private final Spanned text;

    public SpanStartComparator(UserMultiAutoCompleteTextView view, Spanned text) {
        this.text = text;
    }

    @Override
    public int compare(UserMultiAutoCompleteTextView.RecipientToken a, UserMultiAutoCompleteTextView.RecipientToken b) {
        return Integer.compare(text.getSpanStart(a), text.getSpanStart(b));
    }
}
