/*
 * Builds the list of the current user's friends whose primary email domain matches the user's own
 * (compared ignoring case) and hands it to the invite fragment through its static setter. With no
 * app instance, no current user, or an own email that EmailParser cannot read, the fragment gets
 * an empty list.
 */
package o;

import cm.confide.android.App;
import cm.confide.android.fragments.intro.ProEnrollInviteFragment;
import cm.confide.android.model.User;

import app.core.Friends;

import java.util.ArrayList;

/** Loads the invitees waiting for the invite stage: the user's friends at the user's own email domain. */
public final class LoadPendingInvitesRunnable implements Runnable {
    private final ProEnrollInviteFragment fragment;

    public LoadPendingInvitesRunnable(ProEnrollInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ArrayList<User> colleagues = new ArrayList<>();
        User me = App.instance == null ? null : App.instance.currentUser;
        EmailParser.EmailInfo mine = me == null ? null : EmailParser.parse(me.email);
        if (mine != null) {
            for (User friend : Friends.get().getAllUsers()) {
                EmailParser.EmailInfo theirs = EmailParser.parse(friend.getPrimaryEmail());
                // A friend whose primary email does not parse is skipped; the scan goes on.
                if (theirs != null && theirs.domain.equalsIgnoreCase(mine.domain)) colleagues.add(friend);
            }
        }
        // Called even when nothing matched, so the fragment always receives a list, never null.
        ProEnrollInviteFragment.setPendingInvites(fragment, colleagues);
    }
}
