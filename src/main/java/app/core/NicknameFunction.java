package app.core;

import cm.confide.android.model.User;

import com.google.common.base.Function;

/** A user's name in the nickname picker: the nickname, else the user's full name. */
public class NicknameFunction implements Function<User, String> {
    private final NicknameEditor editor;

    public NicknameFunction(NicknameEditor editor) {
        this.editor = editor;
    }

    @Override
    public String apply(User user) {
        NicknameInfo info = Nicknames.INSTANCE.forUser(user);
        return info.displayName() != null ? info.nickname : info.name;
    }
}
