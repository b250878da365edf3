package app.core;

import cm.confide.android.model.Contact;

import java.util.List;
import java.util.Objects;

/** The address book's fingerprint: changes when a contact's name, email or phone number does. */
public final class ContactsUtils {
    private ContactsUtils() {
    }

    public static int fingerprint(List<Contact> contacts) {
        int fingerprint = 1;
        for (Contact contact : contacts) {
            fingerprint = 31 * fingerprint + Objects.hash(contact.name, contact.emails, contact.phones);
        }
        return fingerprint;
    }
}
