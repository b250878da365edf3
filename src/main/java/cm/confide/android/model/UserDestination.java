package cm.confide.android.model;

/** An address a user is reached at: an email (UserEmail) or a phone number (UserPhone). */
public interface UserDestination {
    String value();
}
