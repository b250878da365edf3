/*
 * Sorts users by display name, ignoring case; the constructor's arguments are not kept.
 * String.valueOf turns a null name into the text "null", which sorts as that word.
 */
package o;

import cm.confide.android.model.User;
import cm.confide.android.widget.UserMultiAutoCompleteTextView;

import java.util.Comparator;

/** Orders the suggested users by display name, ignoring case. */
public class UserComparator implements Comparator<User> {
    public UserComparator(UserMultiAutoCompleteTextView.RecipientAdapter adapter, UserMultiAutoCompleteTextView owner) {
    }

    @Override
    public int compare(User a, User b) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getDisplayName()), String.valueOf(b.getDisplayName()));
    }
}
