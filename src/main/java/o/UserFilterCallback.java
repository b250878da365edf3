package o;

import cm.confide.android.model.User;

import java.util.ArrayList;
import java.util.List;

/** The list a UserFilter serves: it gets the matches, and names the users already picked. */
public interface UserFilterCallback {
    void onUsersFiltered(CharSequence searchString, List<User> users);

    List<User> getFilteredUsers();

    ArrayList getSelectedUsers();
}
