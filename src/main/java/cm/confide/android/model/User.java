package cm.confide.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server sends it (UpperCamel JSON keys: "UserId", "FirstName", ...). A user known
 * only by an address has no id.
 */
public class User implements UserOrGroupOrContact, android.os.Parcelable {
    public Long userId;
    public String username;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public List<UserEmail> emails = new ArrayList<>();
    public List<UserPhone> phones = new ArrayList<>();
    public boolean skipContactUpload;
    /** Set by the server once the user has verified a phone or an email. */
    public boolean verified;

    public static User email(String email) {
        User user = new User();
        user.email = email;
        return user;
    }

    public static User phone(String phone) {
        User user = new User();
        user.phone = phone;
        return user;
    }

    /** "First Last" when a name is known, else the email, phone or user name. */
    public String getDisplayName() {
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        if (!name.isEmpty()) return name;
        if (email != null) return email;
        if (phone != null) return phone;
        return username;
    }

    /** The user's email, else the first of emails; null when there is none. */
    public String getPrimaryEmail() {
        if (email != null || emails.isEmpty()) return email;
        return emails.get(0).email;
    }

    /** The addresses of emails. */
    public List<String> getEmails() {
        List<String> list = new ArrayList<>();
        for (UserEmail e : emails) list.add(e.email);
        return list;
    }

    /** The phones in their national form, digits only ("+1 555-123-4567" → "5551234567"). */
    public List<String> getDigitsOnlyNationalPhones() {
        List<String> list = new ArrayList<>();
        for (UserPhone p : phones) {
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber number = o.PhoneNumberFormatter.getInstance().parse(p.phone);
            if (number != null) list.add(String.valueOf(number.getNationalNumber()));
        }
        return list;
    }

    public boolean hasVerifiedEmailAddress(String address) {
        for (UserEmail e : emails) {
            if (e.isVerified() && e.email.equalsIgnoreCase(address)) return true;
        }
        return false;
    }

    public boolean hasVerifiedPhone(String number) {
        for (UserPhone p : phones) {
            if (p.isVerified() && p.phone.equals(number)) return true;
        }
        return false;
    }

    @Override
    public User getUser() {
        return this;
    }

    @Override
    public Group asGroup() {
        return null;
    }

    /** The user as a participant of a thread. */
    public ThreadParticipant toParticipant() {
        ThreadParticipant participant = new ThreadParticipant();
        participant.userId = userId;
        participant.username = username;
        participant.firstName = firstName;
        participant.lastName = lastName;
        return participant;
    }

    /** A user is parcelled as its serialized form (the recipient field's saved state holds users). */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(android.os.Parcel source) {
            return (User) source.readSerializable();
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public boolean skipsContactUpload() {
        return skipContactUpload;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof User)) return false;
        User other = (User) o;
        if (userId != null || other.userId != null) return userId != null && userId.equals(other.userId);
        return java.util.Objects.equals(email, other.email) && java.util.Objects.equals(phone, other.phone);
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : java.util.Objects.hash(email, phone);
    }
}
