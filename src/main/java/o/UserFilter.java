/*
 * Runs the user search behind an autocomplete. performFiltering scans the users on the filter's
 * worker thread and keeps those not already selected that have a word starting with the query.
 * publishResults hands the list to the callback on the UI thread. The selection is fetched from
 * the callback once per user while filtering.
 */
package o;

import android.widget.Filter;

import cm.confide.android.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters users by typed text: a user matches when any word of the name, the user name, an email
 * or a phone number starts with it. Users already picked are left out.
 */
public class UserFilter extends Filter {
    private final ArrayList<User> users;
    private final UserFilterCallback callback;

    public UserFilter(ArrayList<User> users, UserFilterCallback callback) {
        this.users = users;
        this.callback = callback;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<User> matches = new ArrayList<>();
        // A null constraint, and below it a blank one, yields no matches rather than everyone.
        if (constraint != null) {
            String query = constraint.toString().trim().toLowerCase(Locale.ROOT);
            for (User user : users) {
                if (!callback.getSelectedUsers().contains(user) && matches(user, query)) matches.add(user);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    private static boolean matches(User user, String query) {
        if (query.isEmpty()) return false;
        List<String> words = new ArrayList<>();
        // The name is split on whitespace so that any word can match: "sm" matches "Anna Smith",
        // but "ith" does not.
        for (String part : String.valueOf(user.getDisplayName()).split("\\s+")) words.add(part);
        words.add(user.username);
        words.add(user.email);
        words.add(user.phone);
        for (String word : words) {
            // A null username, email or phone is skipped.
            if (word != null && word.toLowerCase(Locale.ROOT).startsWith(query)) return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Null values become an empty list, so the callback always gets a list.
        callback.onUsersFiltered(constraint, results.values == null ? new ArrayList<User>() : (List<User>) results.values);
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // Turns a picked User into the display name that the field writes into its text.
        return resultValue instanceof User ? ((User) resultValue).getDisplayName() : super.convertResultToString(resultValue);
    }
}
