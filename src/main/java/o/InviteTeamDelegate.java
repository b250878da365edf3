/*
 * Registers on the Otto event bus after the activity is created and unregisters on destroy. Each
 * ContactsUpdated event in between runs the refresh chosen by the constructor for its invite
 * screen.
 */
package o;

import android.os.Bundle;

import app.ActivityDelegate;
import app.core.Events;

import cm.confide.android.activities.messaging.InviteTeamActivity;

import com.squareup.otto.Subscribe;

/** InviteTeamActivity's delegate: rebuilds its suggestions when the contacts change, while the screen lives. */
public final class InviteTeamDelegate extends ActivityDelegate {
    private final Runnable refresh;

    public InviteTeamDelegate(InviteTeamActivity activity) {
        this.refresh = () -> InviteTeamActivity.refreshAdapters(activity);
    }

    /** The older invite screen's delegate. */
    public InviteTeamDelegate(cm.confide.android.InviteTeamActivity activity) {
        this.refresh = () -> cm.confide.android.InviteTeamActivity.setupSuggestions(activity);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        Events.bus.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering here keeps the bus from calling into a destroyed screen; it must pair with
        // the register in onPostCreate.
        Events.bus.unregister(this);
    }

    @Subscribe
    public void onContactsUpdated(Events.ContactsUpdated event) {
        refresh.run();
    }
}
