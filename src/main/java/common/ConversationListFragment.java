/*
 * Shows the signed-in user's threads from ThreadSender in a list, with unread threads first. The
 * adapter is rebuilt by show() on view creation, on start, and on every ThreadsUpdated event
 * received while the fragment is started. Tapping a thread with unread messages starts the
 * view-message activity for that thread. Tapping a read thread does nothing. Each row's first line
 * joins the recipients' names and the second line counts unread messages.
 */
package common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.core.Events;
import app.core.ThreadSender;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.model.Group;
import cm.confide.android.model.Thread;
import cm.confide.android.model.User;
import cm.confide.android.model.UserOrGroup;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's threads, those with unread messages first; a tap on one of those opens its
 * message (activities.messaging.ViewMessageActivity with THREAD_ID_EXTRA). Its view is the list
 * (android.R.id.list), with a text (android.R.id.empty) shown while the list is empty.
 */
public class ConversationListFragment extends ListFragment implements ListViewProvider {
    /**
     * The activity is started by class name, so the intent is built without a compile-time
     * reference to that class.
     */
    static final String VIEW_MESSAGE_ACTIVITY = "cm.confide.android.activities.messaging.ViewMessageActivity";

    private ArrayAdapter<Thread> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built in code with the list and empty ids that ListFragment looks up, so
        // getListView() and the empty text work without a layout file.
        FrameLayout root = new FrameLayout(inflater.getContext());
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        TextView empty = new TextView(inflater.getContext());
        empty.setId(android.R.id.empty);
        empty.setGravity(Gravity.CENTER);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setEmptyView(empty);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(android.R.id.empty)).setText(R.string.conversation_list_empty);
        // The base ArrayAdapter first writes toString() into text1. getView then overwrites it
        // with the names, so the row never shows toString().
        adapter = new ArrayAdapter<Thread>(view.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Thread thread = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(namesOf(thread));
                // Zero unread leaves text2 blank. For example, 3 unread picks the plural string
                // for 3 and formats it with 3.
                int unread = thread.getUnreadMessages().size();
                ((TextView) row.findViewById(android.R.id.text2)).setText(unread == 0 ? ""
                        : getResources().getQuantityString(R.plurals.conversation_list_unread, unread, unread));
                return row;
            }
        };
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(adapter.getItem(position));
            }
        });
        // The adapter exists only from this point, so the first fill has to happen here; show()
        // called earlier returns early.
        show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered between onStart and onStop only, so threadsUpdated never
        // touches the list while it is stopped.
        Events.bus.register(this);
        show();
        // Skips the refresh when App has no API yet. The list then shows whatever ThreadSender
        // already holds.
        if (App.getApi() != null) ThreadSender.INSTANCE.refresh(null);
    }

    @Override
    public void onStop() {
        Events.bus.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void threadsUpdated(Events.ThreadsUpdated event) {
        show();
    }

    private void show() {
        if (adapter == null) return;
        List<Thread> unread = new ArrayList<>();
        List<Thread> read = new ArrayList<>();
        // Splits the threads in one pass and keeps each group's order. For example, [A read, B
        // unread, C read, D unread] becomes B, D, A, C.
        for (Thread thread : ThreadSender.INSTANCE.getThreads()) {
            (thread.getUnreadMessages().isEmpty() ? read : unread).add(thread);
        }
        unread.addAll(read);
        adapter.clear();
        adapter.addAll(unread);
    }

    private void open(Thread thread) {
        // Only unread threads open, which matches the unread-first order.
        if (thread.getUnreadMessages().isEmpty()) return;
        Intent intent = new Intent().setClassName(requireContext(), VIEW_MESSAGE_ACTIVITY);
        intent.putExtra("THREAD_ID_EXTRA", thread.getId());
        startActivity(intent);
    }

    /** The others in the thread: the groups' names, then the users' names. */
    static String namesOf(Thread thread) {
        StringBuilder names = new StringBuilder();
        // Names follow getRecipients order, joined with ", ". Any recipient that is not a Group is
        // cast to User. For example, Team then Ann gives "Team, Ann".
        for (UserOrGroup recipient : thread.getRecipients()) {
            String name = recipient instanceof Group ? ((Group) recipient).getName() : ((User) recipient).getDisplayName();
            if (names.length() > 0) names.append(", ");
            names.append(name);
        }
        return names.toString();
    }
}
