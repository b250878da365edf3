package o;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import cm.confide.android.activities.messaging.InviteTeamActivity;

/** InviteTeamActivity's createTeam button (debounced). */
public final class CreateTeamClickListener extends DebouncingOnClickListener {
    private final InviteTeamActivity target;

    public CreateTeamClickListener(Object binding, InviteTeamActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.createTeam();
    }
}
