package app.core;

import cm.confide.android.model.Installation;
import cm.confide.android.model.User;

import com.squareup.otto.Subscribe;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import o.Database;
import o.InstallationQuery;

/**
 * The safety code kept for each user: the code of the user's installations when they were first
 * seen. A code computed later that differs means the user's devices (keys) changed.
 */
public final class SafetyCodes {
    public static final SafetyCodes INSTANCE = new SafetyCodes();

    private static final String KEY = "safetyCode.";

    private SafetyCodes() {
        Events.bus.register(this);
    }

    /** Installations fetched: a user with no kept code keeps the code of these. */
    @Subscribe
    public void installationsUpdated(Events.InstallationsUpdated event) {
        List<Installation> installations = new InstallationQuery(Database.getInstance(), event.userId).fetch();
        if (codeFor(event.userId) == null && installations != null) {
            store(event.userId, SoundResolver.safetyCodeFor(new LinkedHashSet<>(installations), event.userId));
        }
    }

    public boolean isEnabled() {
        return PrefsStore.getBoolean("safetyCodesEnabled", true);
    }

    /** The kept code of a user, or null when none is kept. */
    public String codeFor(Long userId) {
        return userId == null ? null : PrefsStore.getString(KEY + userId, null);
    }

    public void store(Long userId, String code) {
        if (userId != null && code != null) PrefsStore.putString(KEY + userId, code);
    }

    /** A message of the user was read: a user with no kept code keeps the code of the installations now. */
    public void onMessageRead(User user) {
        if (user == null) return;
        Set<Installation> installations = Friends.get().installationsOf(user);
        if (codeFor(user.userId) == null && installations != null && !installations.isEmpty()) {
            store(user.userId, SoundResolver.safetyCodeFor(installations, user.userId));
        }
    }
}
