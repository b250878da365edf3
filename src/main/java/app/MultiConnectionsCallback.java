/*
 * Writes the connections reply into the local database under three keys and posts ContactsUpdated
 * on the bus. It then runs the completion through the CallbackGuard, so the completion fires at
 * most once even when the same guard serves other callbacks. A failed fetch leaves the stored
 * lists untouched and still runs the completion.
 */
package app;

import app.core.Events;

import cm.confide.android.App;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.db.DatabaseKey;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.MultiConnectionResponse;

import java.util.ArrayList;

/**
 * The user's connections fetched: friends, blocked users and those who added the user kept in the
 * local store; then the completion, once.
 */
public final class MultiConnectionsCallback implements ServerCallback<MultiConnectionResponse> {
    private final CallbackGuard guard;
    private final Runnable completion;

    public MultiConnectionsCallback(CallbackGuard guard, Runnable completion) {
        this.guard = guard;
        this.completion = completion;
    }

    @Override
    public void onSuccess(MultiConnectionResponse response) {
        // Each list is copied into a new ArrayList before it is stored. A null list in the reply
        // is passed on as null rather than being left out.
        App.getDatabase().put(DatabaseKey.CONNECTIONS, response.connections == null ? null : new ArrayList<>(response.connections));
        App.getDatabase().put(DatabaseKey.BLOCKED_USERS, response.blockedUsers == null ? null : new ArrayList<>(response.blockedUsers));
        App.getDatabase().put(DatabaseKey.FRIENDS_WHO_ADDED_ME, response.friendsWhoAddedMe == null ? null : new ArrayList<>(response.friendsWhoAddedMe));
        // Posted only after all three puts, so listeners that read the store see the new lists.
        Events.bus.post(new Events.ContactsUpdated());
        guard.run(completion);
    }

    @Override
    public void onFailure(ApiCallError error) {
        guard.run(completion);
    }
}
