package o;

import cm.confide.android.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The list a UserFilter serves: it gets the matches, and names the users already picked. The older
 * invite screen's list names the same three onFilterResults, getResults and getExcluded: a list
 * implements one name of each pair, and each hands on to the other.
 */
public interface UserFilterCallback {
    default void onUsersFiltered(CharSequence searchString, List<User> users) {
        onFilterResults(searchString, users);
    }

    default List<User> getFilteredUsers() {
        return getResults();
    }

    default ArrayList getSelectedUsers() {
        return getExcluded();
    }

    default void onFilterResults(CharSequence searchString, List<User> users) {
        onUsersFiltered(searchString, users);
    }

    default List<User> getResults() {
        return getFilteredUsers();
    }

    default ArrayList getExcluded() {
        return getSelectedUsers();
    }
}
