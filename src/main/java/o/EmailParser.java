package o;

import android.util.Patterns;

/** An email address split into its user and domain parts; parse answers null for a non-address. */
public final class EmailParser {
    private EmailParser() {}

    public static final class EmailInfo {
        public final String user;
        public final String domain;

        EmailInfo(String user, String domain) {
            this.user = user;
            this.domain = domain;
        }
    }

    public static EmailInfo parse(String email) {
        if (email == null) return null;
        String address = email.trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) return null;
        int at = address.lastIndexOf('@');
        return new EmailInfo(address.substring(0, at), address.substring(at + 1));
    }
}
