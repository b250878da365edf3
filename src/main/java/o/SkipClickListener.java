package o;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import cm.confide.android.activities.messaging.InviteTeamActivity;

/** InviteTeamActivity's skip button (debounced). */
public final class SkipClickListener extends DebouncingOnClickListener {
    private final Runnable skip;

    public SkipClickListener(Object binding, InviteTeamActivity target) {
        this.skip = target::skip;
    }

    /** The older invite screen's button (bound by its view injector). */
    public SkipClickListener(Object injector, cm.confide.android.InviteTeamActivity target) {
        this.skip = target::skip;
    }

    @Override
    public void doClick(View v) {
        skip.run();
    }
}
