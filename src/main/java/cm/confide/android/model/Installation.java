package cm.confide.android.model;

/**
 * One device of a user: the public key that messages to the user are encrypted for.
 */
public class Installation {
    public Long userId;
    public String publicKey;
}
