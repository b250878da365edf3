/*
 * Tells whether a thread participant sent the shown message by comparing user ids. The message
 * comes from the activity's static accessor on each call, and a participant with no user id never
 * matches.
 */
package o;

import cm.confide.android.ViewMessageActivity;
import cm.confide.android.model.ThreadParticipant;

import com.google.common.base.Predicate;

/** Matches the participant who sent the message shown. */
public final class SenderPredicate implements Predicate<ThreadParticipant> {
    private final ViewMessageActivity activity;

    public SenderPredicate(ViewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean apply(ThreadParticipant participant) {
        return participant.userId != null && participant.userId.equals(ViewMessageActivity.getMessage().senderId);
    }
}
