/*
 * Handles the reply to a fetch of the signed-in user and then runs the completion through its
 * CallbackGuard. Any callbacks built on the same guard share one run: whichever reaches it first
 * runs the completion.
 */
package app;

import cm.confide.android.App;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;

/** The signed-in user fetched again: kept as the current user; then the completion, once. */
public final class CurrentUserCallback implements ServerCallback<User> {
    private final CallbackGuard guard;
    private final Runnable completion;

    public CurrentUserCallback(CallbackGuard guard, Runnable completion) {
        this.guard = guard;
        this.completion = completion;
    }

    @Override
    public void onSuccess(User user) {
        // Only replaces a user who is already set, so a reply that arrives while no user is set is
        // dropped rather than setting one.
        if (App.instance.currentUser != null) App.instance.setUser(user);
        guard.run(completion);
    }

    @Override
    public void onFailure(ApiCallError error) {
        // A failure still releases the completion, so whoever waits on it is not left hanging.
        guard.run(completion);
    }
}
