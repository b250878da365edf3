package cm.confide.android.model;

/**
 * One phone number of a user, as the server lists it (JSON keys "Id", "Phone", "Verified").
 */
public class UserPhone implements UserDestination, java.io.Serializable {
    public String id;
    public String phone;
    public boolean verified;

    public boolean isVerified() {
        return verified;
    }

    @Override
    public String value() {
        return phone;
    }
}
