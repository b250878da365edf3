package o;

import android.content.Context;
import android.util.AttributeSet;

import cm.confide.android.model.User;
import cm.confide.android.model.UserOrGroup;
import cm.confide.android.widget.UserMultiAutoCompleteTextView;

import java.util.ArrayList;

/** The invitees' token field: the recipient field, with its users as items and an invite listener. */
public class InviteEditText extends UserMultiAutoCompleteTextView {
    /** Asked before an invitee is added, and told after. */
    public interface InviteEditListener {
        void onUserAdded(UserOrGroup user);
        boolean validateUser(UserOrGroup user);
    }

    public final ArrayList<User> items = recipients;

    public InviteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final InviteEditListener listener) {
        setListener(new RecipientListener() {
            @Override public void onRecipientAdded(User user) { listener.onUserAdded(user); }
            @Override public void onRecipientRemoved(User user) {}
            @Override public boolean shouldAddRecipient(User recipient) { return listener.validateUser(recipient); }
        });
    }
}
