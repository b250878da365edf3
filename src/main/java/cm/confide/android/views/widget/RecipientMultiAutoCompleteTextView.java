package cm.confide.android.views.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.core.Events;

import cm.confide.android.model.Contact;
import cm.confide.android.model.Group;
import cm.confide.android.model.User;
import cm.confide.android.model.UserOrGroup;
import cm.confide.android.widget.UserMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Compose's recipient field: the user token field, which also holds groups (a conversation's groups,
 * kept while the field is hidden in conversation mode). A typed address that is no known user goes
 * to compose as a picked contact, which becomes a friend and then a token.
 */
public class RecipientMultiAutoCompleteTextView extends UserMultiAutoCompleteTextView {
    /** Hears that a recipient was added or removed. */
    public interface Listener {
        void onRecipientsChanged();
    }

    private final ArrayList<Group> groups = new ArrayList<>();
    private Listener listener;

    public RecipientMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public RecipientMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
        setListener(new RecipientListener() {
            @Override
            public void onRecipientAdded(User user) {
                listener.onRecipientsChanged();
            }

            @Override
            public void onRecipientRemoved(User user) {
                listener.onRecipientsChanged();
            }

            @Override
            public boolean shouldAddRecipient(User recipient) {
                if (recipient.userId != null) return true;
                // An address only: compose resolves it (add friend) and adds the user it gets back.
                Contact contact = new Contact();
                if (recipient.email != null) contact = Contact.fromEmail(recipient.email);
                if (recipient.phone != null) {
                    contact.name = recipient.phone;
                    contact.phones.add(recipient.phone);
                }
                Events.bus.post(new Events.ContactPicked(contact));
                return false;
            }
        });
    }

    /** The users (in token order), then the groups. */
    public List<UserOrGroup> getRecipients() {
        List<UserOrGroup> all = new ArrayList<UserOrGroup>(recipients);
        all.addAll(groups);
        return all;
    }

    /** Adds a user as a token, or a group; true when it was not there yet. */
    public boolean addIfNew(UserOrGroup recipient) {
        if (recipient instanceof User) {
            return insertRecipient((User) recipient);
        }
        if (recipient instanceof Group && !groups.contains(recipient)) {
            groups.add((Group) recipient);
            if (listener != null) listener.onRecipientsChanged();
            return true;
        }
        return false;
    }

    /** Redraws a user's token (e.g. after a nickname change) or swaps it for another user. */
    public void replaceRecipient(UserOrGroup old, UserOrGroup replacement) {
        if (old instanceof User && replacement instanceof User) {
            replaceRecipient((User) old, (User) replacement);
        }
    }
}
