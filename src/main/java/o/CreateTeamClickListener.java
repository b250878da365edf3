/*
 * Runs createTeam on either of two InviteTeamActivity classes, and its debouncing base class
 * filters out repeated quick taps.
 */
package o;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import cm.confide.android.activities.messaging.InviteTeamActivity;

/** InviteTeamActivity's createTeam button (debounced). */
public final class CreateTeamClickListener extends DebouncingOnClickListener {
    private final Runnable createTeam;

    public CreateTeamClickListener(Object binding, InviteTeamActivity target) {
        // Only the method reference is stored, which lets both constructors share one doClick.
        this.createTeam = target::createTeam;
    }

    /** The older invite screen's button (bound by its view injector). */
    public CreateTeamClickListener(Object injector, cm.confide.android.InviteTeamActivity target) {
        this.createTeam = target::createTeam;
    }

    @Override
    public void doClick(View v) {
        createTeam.run();
    }
}
