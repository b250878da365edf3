package o;

import cm.confide.android.db.DatabaseKey;
import cm.confide.android.model.Installation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The stored installations (devices and their public keys) of one user. */
public final class InstallationQuery {
    private final Database database;
    private final Long userId;

    public InstallationQuery(Database database, Long userId) {
        this.database = database;
        this.userId = userId;
    }

    public List<Installation> fetch() {
        HashMap<Long, ArrayList<Installation>> all = database.get(DatabaseKey.USER_INSTALLATIONS, null);
        return all == null ? null : all.get(userId);
    }

    /** Replaces the user's stored installations with those the server listed. */
    public void store(List<Installation> installations) {
        HashMap<Long, ArrayList<Installation>> all = new HashMap<>(database.get(DatabaseKey.USER_INSTALLATIONS, new HashMap<Long, ArrayList<Installation>>()));
        all.put(userId, new ArrayList<>(installations));
        database.put(DatabaseKey.USER_INSTALLATIONS, all);
    }
}
