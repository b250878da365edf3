package cm.confide.android.model;

/**
 * A user taking part in a thread, as the server lists it.
 */
public class ThreadParticipant {
    public Long userId;
    public String username;
    public String firstName;
    public String lastName;

    public Long getUserId() {
        return userId;
    }
}
