package app.core;

/** A user's nickname (null when none is set) and the name the user goes by otherwise. */
public class NicknameInfo {
    public final String nickname;
    public final String name;

    public NicknameInfo(String nickname, String name) {
        this.nickname = nickname;
        this.name = name;
    }

    /** The nickname, or null when none is set. */
    public String displayName() {
        return nickname == null || nickname.isEmpty() ? null : nickname;
    }

    /** The nickname, else the first word of the name. */
    public String shortName() {
        String shown = displayName() != null ? nickname : name;
        if (shown == null) return "";
        String trimmed = shown.trim();
        int space = trimmed.indexOf(' ');
        return displayName() == null && space > 0 ? trimmed.substring(0, space) : trimmed;
    }

    /** The nickname, or null when none is set (the nickname dialog's record reads it so). */
    public String getNickname() {
        return displayName();
    }

    /** The nickname, else the full name. */
    public String getDisplayName() {
        return displayName() != null ? nickname : name;
    }
}
