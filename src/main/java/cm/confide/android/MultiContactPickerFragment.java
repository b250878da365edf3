package cm.confide.android;

import app.core.Events;

import cm.confide.android.fragments.intro.MultiRecipientPickerFragment;

import com.squareup.otto.Subscribe;

import java.util.HashSet;

/**
 * The older reverse compose's recipient picker: the same picker, whose host takes the chosen
 * participants and groups as one set.
 */
public class MultiContactPickerFragment extends MultiRecipientPickerFragment {
    /** The bus finds handlers on the registered object's own class only. */
    @Subscribe
    @Override
    public void contactPicked(Events.ContactPicked event) {
        super.contactPicked(event);
    }

    /** The host's one-set callback. */
    public interface SendMessageCallback extends RecipientsCallback {
        void onRecipientsChosen(HashSet recipients);

        @SuppressWarnings("unchecked")
        @Override
        default void onRecipientsChosen(HashSet participants, HashSet groups) {
            HashSet recipients = new HashSet(participants);
            recipients.addAll(groups);
            onRecipientsChosen(recipients);
        }
    }
}
