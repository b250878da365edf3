package o;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import cm.confide.android.activities.messaging.InviteTeamActivity;

/** InviteTeamActivity's skip button (debounced). */
public final class SkipClickListener extends DebouncingOnClickListener {
    private final InviteTeamActivity target;

    public SkipClickListener(Object binding, InviteTeamActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.skip();
    }
}
