/*
 * newInstance records the pick mode in the arguments, and once the view exists the list shows
 * Friends' users through RecipientAdapter. Outside callers drive filter and pickFirst, and both do
 * nothing before the view is created. Row clicks and pickFirst both go through pick, which toggles
 * the user in the selection, redraws the rows and posts the event.
 */
package o;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.core.Events;
import app.core.Friends;

import cm.confide.android.model.User;
import cm.confide.android.model.UserOrGroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * The user's friends to pick from, filtered by a typed text. Each pick (one, or several in MULTIPLE
 * mode) goes into adapter.selection and out on the bus as ContactPicked.
 */
public class RecipientPickerFragment extends ListFragment {
    public RecipientAdapter adapter;

    /**
     * The mode is stored by name in the arguments, which the framework keeps across recreation;
     * pick reads it back on every call.
     */
    public static RecipientPickerFragment newInstance(RecipientPickerOptions.Mode mode) {
        RecipientPickerFragment fragment = new RecipientPickerFragment();
        Bundle args = new Bundle();
        args.putString("MODE", mode.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is built on each view creation, so its selection starts empty and earlier
        // picks are not carried over.
        adapter = new RecipientAdapter(Friends.get().getAllUsers());
        setListAdapter(adapter);
    }

    /** Shows only the recipients whose name or address holds the text. */
    public void filter(String text) {
        // Before onViewCreated the text is dropped, not remembered for later.
        if (adapter != null) adapter.filter(text);
    }

    /** Picks the first recipient shown; false when none is shown. */
    public boolean pickFirst() {
        // Index 0 of shown is the first match of the latest filter, not of the full list.
        if (adapter == null || adapter.shown.isEmpty()) return false;
        pick(adapter.shown.get(0));
        return true;
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        pick(adapter.shown.get(position));
    }

    private void pick(User user) {
        // Any MODE other than SINGLE's name counts as multiple, a missing one included, since a
        // null string never equals the name.
        boolean multiple = !RecipientPickerOptions.Mode.SINGLE.name().equals(getArguments().getString("MODE"));
        // Picking a selected user unpicks it. In single mode, with A selected, picking B clears A
        // and leaves only B; picking A again leaves nothing.
        if (adapter.selection.contains(user)) {
            adapter.selection.remove(user);
        } else {
            if (!multiple) adapter.selection.clear();
            adapter.selection.add(user);
        }
        adapter.notifyDataSetChanged();
        // Posted for picks and unpicks alike, carrying only the user.
        Events.bus.post(new Events.ContactPicked(user));
    }

    public static final class RecipientAdapter extends BaseAdapter {
        /**
         * Insertion-ordered, so picks come back in the order they were made.
         */
        public final LinkedHashSet<UserOrGroup> selection = new LinkedHashSet<>();
        public final List<User> all;
        /**
         * The visible subset of all, at first all of it; the count, items, rows and click
         * positions all index into this list.
         */
        final List<User> shown = new ArrayList<>();

        RecipientAdapter(List<User> all) {
            this.all = all;
            shown.addAll(all);
        }

        void filter(String text) {
            // A case-insensitive substring test on name, primary email and phone joined by spaces;
            // an empty or blank text matches everyone.
            String wanted = text.trim().toLowerCase(Locale.ROOT);
            shown.clear();
            for (User user : all) {
                String label = user.getDisplayName() + " " + user.getPrimaryEmail() + " " + user.phone;
                if (label.toLowerCase(Locale.ROOT).contains(wanted)) shown.add(user);
            }
            notifyDataSetChanged();
        }

        @Override public int getCount() { return shown.size(); }
        @Override public Object getItem(int position) { return shown.get(position); }
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled, so text and check state are reset on every bind.
            if (view == null) {
                view = android.view.LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            CheckedTextView row = (CheckedTextView) view;
            row.setText(shown.get(position).getDisplayName());
            row.setChecked(selection.contains(shown.get(position)));
            return view;
        }
    }
}
