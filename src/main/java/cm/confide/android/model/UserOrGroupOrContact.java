package cm.confide.android.model;

/** A recipient that may also be a device contact, not yet resolved to a user. */
public interface UserOrGroupOrContact extends UserOrGroup {
}
