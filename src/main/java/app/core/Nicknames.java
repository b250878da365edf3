package app.core;

import cm.confide.android.App;
import cm.confide.android.model.Group;
import cm.confide.android.model.User;

import java.util.ArrayList;
import java.util.List;

/** The nicknames the user gave other users, kept on this device by user id. */
public final class Nicknames {
    public static final Nicknames INSTANCE = new Nicknames();

    private static final String KEY = "nickname.";

    public NicknameInfo forUser(User user) {
        String nickname = user.userId == null ? null : PrefsStore.getString(KEY + user.userId, null);
        return new NicknameInfo(nickname, user.getDisplayName());
    }

    /** A user's nickname info; a group's name. */
    public NicknameInfo forRecipient(Object recipient) {
        if (recipient instanceof User) return forUser((User) recipient);
        return new NicknameInfo(null, Titles.instance.forGroup((Group) recipient, App.getInstance().getResources()));
    }

    /** Each recipient's nickname, else its full name. */
    public List<String> namesOf(List<?> recipients) {
        List<String> names = new ArrayList<>();
        for (Object recipient : recipients) {
            NicknameInfo info = forRecipient(recipient);
            names.add(info.displayName() != null ? info.nickname : info.name);
        }
        return names;
    }

    /** Sets (or, with an empty text, clears) a user's nickname and tells the screens. */
    public void setNickname(Long userId, String nickname) {
        if (nickname == null || nickname.trim().isEmpty()) {
            PrefsStore.remove(KEY + userId);
        } else {
            PrefsStore.putString(KEY + userId, nickname.trim());
        }
        Events.bus.post(new Events.NicknameUpdated(userId));
    }
}
