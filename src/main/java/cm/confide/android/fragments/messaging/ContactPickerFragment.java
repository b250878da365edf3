/*
 * Builds one list of rows from all friends followed by all device contacts. The picked objects go
 * into items and their names into a parallel label list, so a row's position indexes both. Tapping
 * a device contact posts ContactPicked on the event bus. Tapping a friend adds it as a recipient,
 * but only when the host is ComposeActivity; otherwise the tap does nothing.
 */
package cm.confide.android.fragments.messaging;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.core.Contacts;
import app.core.Events;
import app.core.Friends;

import cm.confide.android.R;
import cm.confide.android.activities.messaging.ComposeActivity;
import cm.confide.android.model.Contact;
import cm.confide.android.model.User;
import cm.confide.android.model.UserOrGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Compose's list of people to write to while no recipient is chosen: friends, then device
 * contacts. A picked friend becomes a recipient; a picked contact goes out as ContactPicked.
 */
public class ContactPickerFragment extends ListFragment {
    /**
     * Friends first, then contacts, in the same order as the adapter's labels.
     */
    private final List<UserOrGroup> items = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<String> labels = new ArrayList<>();
        for (User user : Friends.get().getAllUsers()) {
            items.add(user);
            labels.add(user.getDisplayName());
        }
        for (Contact contact : Contacts.INSTANCE.all()) {
            items.add(contact);
            labels.add(contact.name);
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels));
        // Shown by the list fragment when both sources are empty.
        setEmptyText(getString(R.string.contact_picker_empty));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        UserOrGroup picked = items.get(position);
        if (picked instanceof Contact) {
            Events.bus.post(new Events.ContactPicked((Contact) picked));
        } else if (getActivity() instanceof ComposeActivity) {
            ComposeActivity.addRecipientFrom((ComposeActivity) getActivity(), picked);
        }
    }
}
