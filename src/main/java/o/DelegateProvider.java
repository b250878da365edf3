package o;

import android.os.Bundle;

import app.ActivityDelegate;
import app.core.Events;

import cm.confide.android.activities.messaging.InviteTeamActivity;

import com.squareup.otto.Subscribe;

/** InviteTeamActivity's delegate: rebuilds its suggestions when the contacts change, while the screen lives. */
public final class DelegateProvider extends ActivityDelegate {
    private final InviteTeamActivity activity;

    public DelegateProvider(InviteTeamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        Events.bus.register(this);
    }

    @Override
    public void onDestroy() {
        Events.bus.unregister(this);
    }

    @Subscribe
    public void onContactsUpdated(Events.ContactsUpdated event) {
        InviteTeamActivity.refreshAdapters(activity);
    }
}
