package cm.confide.android.model;

/**
 * One email address of a user, as the server lists it (JSON keys "Id", "Email", "Verified").
 */
public class UserEmail implements UserDestination, java.io.Serializable {
    public String id;
    public String email;
    public boolean verified;

    public boolean isVerified() {
        return verified;
    }

    @Override
    public String value() {
        return email;
    }
}
