package app.core;

import cm.confide.android.App;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.Installation;
import cm.confide.android.model.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import o.Database;
import o.InstallationQuery;

/**
 * The users the current user knows: friends added through the server, and each user's installations
 * (devices and their public keys) as last fetched (kept in the local store).
 */
public final class Friends {
    private static final Friends INSTANCE = new Friends();

    private final Map<Long, User> friends = new LinkedHashMap<>();
    private Long ownerId;

    /** The friends of the signed-in user: another user's are forgotten. */
    public static Friends get() {
        User current = App.getInstance().getCurrentUser();
        Long id = current == null ? null : current.userId;
        if (id == null || !id.equals(INSTANCE.ownerId)) {
            INSTANCE.friends.clear();
            INSTANCE.ownerId = id;
        }
        return INSTANCE;
    }

    /** Adds a friend by user name, email or phone; the server answers with the user (404: no such user). */
    public void addFriend(String username, String email, String phone, final ServerCallback<User> callback) {
        App.getApi().addFriend(username, email, phone, new ServerCallback<User>() {
            @Override
            public void onSuccess(User user) {
                if (user != null && user.userId != null) {
                    friends.put(user.userId, user);
                    refreshInstallations(user.userId);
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
        return user != null && user.userId != null && friends.containsKey(user.userId);
    }

    public void forget(User user) {
        if (user != null && user.userId != null) friends.remove(user.userId);
    }

    public ArrayList<User> getAllUsers() {
        return new ArrayList<>(friends.values());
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
