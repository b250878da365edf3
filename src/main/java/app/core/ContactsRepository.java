package app.core;

import cm.confide.android.model.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The address book as last loaded by ContactsUploadTask, and whether a load has finished. */
public final class ContactsRepository {
    private static final ContactsRepository INSTANCE = new ContactsRepository();

    public volatile List<Contact> contacts = new ArrayList<>();
    public final AtomicBoolean contactsLoaded = new AtomicBoolean(false);

    public static ContactsRepository getInstance() {
        return INSTANCE;
    }

    /** The outcome of a contacts upload: false when it could not be sent or the server refused it. */
    public interface ResultCallback {
        void onResult(boolean success);
    }
}
