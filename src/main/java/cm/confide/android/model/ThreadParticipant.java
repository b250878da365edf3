package cm.confide.android.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A user taking part in a thread, as the server lists it.
 */
public class ThreadParticipant implements Serializable {
    public Long userId;
    public String username;
    public String firstName;
    public String lastName;

    public Long getUserId() {
        return userId;
    }

    /** "First Last" when a name is known, else the user name. */
    public String getDisplayName() {
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return name.isEmpty() ? username : name;
    }

    /** The participant as a user (a recipient of compose). */
    public User toUser() {
        User user = new User();
        user.userId = userId;
        user.username = username;
        user.firstName = firstName;
        user.lastName = lastName;
        return user;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ThreadParticipant && Objects.equals(userId, ((ThreadParticipant) o).userId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(userId);
    }
}
