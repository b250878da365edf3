package cm.confide.android.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import o.PhoneNumberFormatter;

/**
 * A device contact (by its lookup key) or a bare email address, not yet a user: compose resolves
 * it through one of its emails or phones.
 */
public class Contact implements UserOrGroupOrContact {
    public String lookupKey;
    public String name;
    public List<String> emails = new ArrayList<>();
    public List<String> phones = new ArrayList<>();

    public static Contact fromLookup(String lookupKey) {
        Contact contact = new Contact();
        contact.lookupKey = lookupKey;
        return contact;
    }

    public static Contact fromEmail(String email) {
        Contact contact = new Contact();
        contact.name = email;
        contact.emails.add(email);
        return contact;
    }

    /**
     * What the contacts upload sends for the contact's phones: base64 of the SHA-1 of each number in
     * the E.164 form the server keeps; a number that can't be read is left out.
     */
    public Set<String> getHashes() {
        Set<String> hashes = new LinkedHashSet<>();
        try {
            for (String phone : phones) {
                String number = PhoneNumberFormatter.getInstance().normalize(phone);
                if (number == null) continue;
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(number.getBytes(StandardCharsets.UTF_8));
                hashes.add(Base64.getEncoder().encodeToString(digest));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return hashes;
    }

    @Override
    public User getUser() {
        return null;
    }

    @Override
    public Group asGroup() {
        return null;
    }
}
