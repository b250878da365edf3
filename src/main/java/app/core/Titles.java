/*
 * Picks the title shown for a conversation from its user or group, through the single shared
 * instance.
 */
package app.core;

import android.content.res.Resources;
import android.text.TextUtils;

import cm.confide.android.R;
import cm.confide.android.model.Group;
import cm.confide.android.model.User;

/** The titles that name a conversation's one user or group. */
public final class Titles {
    public static final Titles instance = new Titles();

    public String forUser(User user) {
        return user.getDisplayName();
    }

    public String forGroup(Group group, Resources resources) {
        // TextUtils.isEmpty covers both null and "", so an unnamed group shows the untitled
        // string.
        return TextUtils.isEmpty(group.getName()) ? resources.getString(R.string.group_untitled) : group.getName();
    }
}
