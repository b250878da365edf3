package app.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import cm.confide.android.App;
import cm.confide.android.model.Contact;
import cm.confide.android.model.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's address book (ContactsContract): finds a contact by an email, phone number or name,
 * and reads a contact's emails and phone numbers. Without the contacts permission or provider it
 * finds nothing.
 */
public final class Contacts {
    public static final Contacts INSTANCE = new Contacts();

    private static final String[] DATA_COLUMNS = {ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1};

    public static Contacts getInstance() {
        return INSTANCE;
    }

    /** Each email and phone number of the address book as a user with the contact's name (no user id), for suggestions. */
    public ArrayList<User> getContacts() {
        ArrayList<User> users = new ArrayList<>();
        for (Contact contact : all()) {
            for (String email : contact.emails) users.add(addressUser(contact.name, email, null));
            for (String phone : contact.phones) users.add(addressUser(contact.name, null, phone));
        }
        return users;
    }

    private static User addressUser(String name, String email, String phone) {
        User user = new User();
        user.firstName = name;
        user.email = email;
        user.phone = phone;
        return user;
    }

    /** The lookup key of the contact with this email, phone number or name; null when there is none. */
    public String lookupId(String query) {
        String token = query.trim();
        for (Contact contact : all()) {
            if (token.equalsIgnoreCase(contact.name) || containsIgnoreCase(contact.emails, token) || contact.phones.contains(token)) {
                return contact.lookupKey;
            }
        }
        return null;
    }

    /** The contact with its name, emails and phones read from the address book (a contact without a key as it is). */
    public Contact load(Contact contact) {
        if (contact.lookupKey == null) return contact;
        for (Contact known : all()) {
            if (contact.lookupKey.equals(known.lookupKey)) return known;
        }
        return contact;
    }

    /** Every contact with an email or phone number. */
    public List<Contact> all() {
        Map<String, Contact> contacts = new LinkedHashMap<>();
        ContentResolver resolver = App.getInstance().getContentResolver();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String selection = ContactsContract.Data.MIMETYPE + " IN (?, ?)";
        String[] args = {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
        try (Cursor cursor = resolver.query(uri, DATA_COLUMNS, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String key = cursor.getString(0);
                Contact contact = contacts.get(key);
                if (contact == null) {
                    contact = Contact.fromLookup(key);
                    contact.name = cursor.getString(1);
                    contacts.put(key, contact);
                }
                String value = cursor.getString(3);
                if (value == null) continue;
                if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
                    contact.emails.add(value);
                } else {
                    contact.phones.add(value);
                }
            }
        } catch (SecurityException e) {
            // No contacts permission: no contacts.
        }
        return new ArrayList<>(contacts.values());
    }

    private static boolean containsIgnoreCase(List<String> values, String value) {
        for (String candidate : values) {
            if (candidate.equalsIgnoreCase(value)) return true;
        }
        return false;
    }
}
