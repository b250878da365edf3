package app.core;

import cm.confide.android.App;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.db.DatabaseKey;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.Installation;
import cm.confide.android.model.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import o.Database;
import o.InstallationQuery;

/**
 * The users the current user knows: friends (the connections the server lists, and those added
 * through it), and each user's installations (devices and their public keys) as last fetched; both
 * kept in the local store.
 */
public final class Friends {
    private static final Friends INSTANCE = new Friends();

    public static Friends get() {
        return INSTANCE;
    }

    /** Adds a friend by user name, email or phone; the server answers with the user (404: no such user). */
    public void addFriend(String username, String email, String phone, final ServerCallback<User> callback) {
        App.getApi().addFriend(username, email, phone, new ServerCallback<User>() {
            @Override
            public void onSuccess(User user) {
                if (user != null && user.userId != null && !isFriend(user)) {
                    ArrayList<User> connections = getAllUsers();
                    connections.add(user);
                    App.getDatabase().put(DatabaseKey.CONNECTIONS, connections);
                }
                callback.onSuccess(user);
            }

            @Override
            public void onFailure(ApiCallError error) {
                callback.onFailure(error);
            }
        });
    }

    public boolean isFriend(User user) {
        return user != null && user.userId != null && getAllUsers().contains(user);
    }

    public void forget(User user) {
        ArrayList<User> connections = getAllUsers();
        if (connections.remove(user)) App.getDatabase().put(DatabaseKey.CONNECTIONS, connections);
    }

    /** The user's connections (friends) as the local store keeps them. */
    public ArrayList<User> getAllUsers() {
        List<User> connections = App.getDatabase().get(DatabaseKey.CONNECTIONS, null);
        return connections == null ? new ArrayList<User>() : new ArrayList<>(connections);
    }

    /** The user's installations as last fetched; null before the first answer (which this starts). */
    public Set<Installation> installationsOf(User user) {
        List<Installation> known = new InstallationQuery(Database.getInstance(), user.userId).fetch();
        if (known == null) {
            refreshInstallations(user.userId);
            return null;
        }
        return new LinkedHashSet<>(known);
    }

    /** Fetches the user's installations from the server, keeps them and posts InstallationsUpdated. */
    public void refreshInstallations(final Long userId) {
        App.getApi().getInstallations(userId, new ServerCallback<List<Installation>>() {
            @Override
            public void onSuccess(List<Installation> list) {
                setInstallations(userId, new LinkedHashSet<>(list));
            }

            @Override
            public void onFailure(ApiCallError error) {
            }
        });
    }

    public void setInstallations(Long userId, Set<Installation> set) {
        new InstallationQuery(Database.getInstance(), userId).store(new ArrayList<>(set));
        Events.bus.post(new Events.InstallationsUpdated(userId));
    }
}
