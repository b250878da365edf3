package cm.confide.android.model;

/**
 * One phone number of a user, as the server lists it (JSON keys "Id", "Phone", "Verified").
 */
public class UserPhone implements UserDestination, java.io.Serializable {
    public String id;
    public String phone;
    public boolean verified;

    /** The number as people write it (national form in the device's region). */
    public String formatForHuman() {
        com.google.i18n.phonenumbers.Phonenumber.PhoneNumber number = o.PhoneNumberFormatter.getInstance().parse(phone);
        return number == null ? phone : o.PhoneNumberFormatter.getInstance().format(number);
    }

    public boolean isVerified() {
        return verified;
    }

    @Override
    public String value() {
        return phone;
    }
}
