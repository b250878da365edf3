/*
 * Invite step of the pro enrollment flow: a checkable list of people to invite, plus an
 * InviteEditText for adding more. A typed entry is checked by validateUser, which requires a
 * parsable email, and then passed to onUserAdded, which appends it to the InviteAdapter already
 * selected; tapping a row toggles its selection. The adapter's two lists are saved in
 * onSaveInstanceState and restored in onCreate. Without saved state, pending invites are loaded
 * instead and copied into the edit text when the view is created. A data set observer watches the
 * adapter from onCreate until onDestroy.
 */
package cm.confide.android.fragments.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cm.confide.android.R;
import cm.confide.android.activities.intro.ProEnrollActivity;
import cm.confide.android.model.User;
import cm.confide.android.model.UserOrGroup;

import java.util.AbstractCollection;
import java.util.ArrayList;

import o.ActionButton;
import o.EmailParser;
import o.InviteDataObserver;
import o.InviteEditText;
import o.InviteNextClickListener;
import o.LoadPendingInvitesRunnable;
import o.ProEnrollBaseFragment;

public class ProEnrollInviteFragment extends ProEnrollBaseFragment implements AdapterView.OnItemClickListener, InviteEditText.InviteEditListener {
    @BindView(R.id.next_button) public ActionButton mNextActionButton;
    @BindView(R.id.list) ListView mListView;
    @BindView(R.id.invite_edit) InviteEditText mInviteEditText;

    /**
     * Static access to the private adapter for code that holds only the fragment.
     */
    public static InviteAdapter getAdapter(ProEnrollInviteFragment fragment) {
        return fragment.adapter;
    }

    private InviteAdapter adapter;
    private InviteDataObserver dataObserver;
    private AbstractCollection pendingInvites;

    /**
     * Stores the collection on the fragment and returns it, so a caller can assign and use it in
     * one expression.
     */
    public static AbstractCollection setPendingInvites(ProEnrollInviteFragment fragment, AbstractCollection value) {
        fragment.pendingInvites = value;
        return value;
    }

    public static AbstractCollection getPendingInvites(ProEnrollInviteFragment fragment) {
        return fragment.pendingInvites;
    }

    private static ProEnrollInviteFragment instance;

    /**
     * The observer is built once per fragment object and reused by each onCreate and onDestroy
     * pair.
     */
    public ProEnrollInviteFragment() {
        dataObserver = new InviteDataObserver(this);
        stage = ProEnrollActivity.Stage.INVITE;
    }

    /**
     * Only the call that creates the shared instance stores a title. While that instance exists,
     * later calls return it with its original title, and the new argument is ignored.
     */
    public static ProEnrollInviteFragment newInstance(String title) {
        if (instance == null) {

            instance = new ProEnrollInviteFragment();
            Bundle bundle = new Bundle();
            bundle.putString("FRAGMENT_TITLE", title);
            instance.setArguments(bundle);
        }

        return instance;
    }

    /**
     * Falls back to the base title when there are no arguments or no FRAGMENT_TITLE entry.
     */
    @Override
    protected final String getTitle() {
        Bundle args = getArguments();

        if (args != null) {
            String title = args.getString("FRAGMENT_TITLE");

            if (title != null) {
                return title;
            }
        }

        return super.getTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter survives repeated onCreate calls on the shared instance. The observer is
        // registered here and unregistered in onDestroy.
        // A new enrollment screen (the activity the adapter inflates rows with) gets a list of its own.
        if (adapter != null && adapter.context != getActivity()) adapter = null;
        if (adapter == null) {
            adapter = new InviteAdapter(getActivity());
        }

        adapter.registerDataSetObserver(dataObserver);

        if (savedInstanceState != null) {
            ArrayList<User> invitees = savedInstanceState.getParcelableArrayList("INVITE_LIST");
            ArrayList<User> selectedInvitees = savedInstanceState.getParcelableArrayList("INVITE_SELECTED_LIST");

            // Restoring needs both lists; if either is missing, nothing is restored.
            if (invitees != null && selectedInvitees != null) {
                adapter.invitees.addAll(invitees);
                adapter.selectedInvitees.addAll(selectedInvitees);
                adapter.notifyDataSetChanged();
            }
        } else {
            new Thread(new LoadPendingInvitesRunnable(this)).run();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizes the window for the keyboard, unlike the pan mode the intro step sets.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pro_enroll_invite, container, false);
        ButterKnife.bind(this, view);
        mNextActionButton.setOnClickListener(new InviteNextClickListener(this));
        // Each new view starts with the button disabled. notifyDataSetChanged then fires the
        // registered observer's onChanged against the current lists.
        mNextActionButton.setEnabled(false);
        adapter.notifyDataSetChanged();
        mInviteEditText.setListener(this);

        if (pendingInvites != null) {
            // Invites loaded before this view existed are handed to the edit text here;
            // pendingInvites stays null if none were stored.
            mInviteEditText.items.addAll(pendingInvites);
        }

        mListView.setClipToPadding(false);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dataObserver != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        // Destroyed with its enrollment screen (finished or recreated), the shared instance goes too;
        // taken off the screen's back stack, it stays for the next visit.
        if (!isRemoving()) instance = null;
    }

    @Override
    final public void onUserAdded(UserOrGroup user) {
        // The new entry is appended selected, and the list scrolls to its last row. If the user
        // was already listed, nothing is added, but the scroll still happens.
        adapter.addInvitee(user, true);
        mListView.smoothScrollToPosition(mListView.getCount() - 1);
    }

    @Override
    final public boolean validateUser(UserOrGroup user) {
        // Only the email is checked: an entry whose email does not parse is refused, and an error
        // is shown if errorDisplay is set.
        EmailParser.EmailInfo emailInfo = EmailParser.parse(user.getUser().email);
        boolean valid = emailInfo != null;
        if (!valid && errorDisplay != null)
            errorDisplay.showError(getString(R.string.invite_error_invalid_email));
        return valid;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both lists go into the bundle under the keys that onCreate reads back.
        savedInstanceState.putParcelableArrayList("INVITE_LIST", adapter.invitees);
        savedInstanceState.putParcelableArrayList("INVITE_SELECTED_LIST", adapter.selectedInvitees);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * ListView adapter backed by two lists: invitees in display order and selectedInvitees as the
     * checked subset. Rows are inflated with the context passed in, which onCreate compares with
     * the current activity.
     */
    public final class InviteAdapter extends BaseAdapter {
        ArrayList<User> invitees;
        public ArrayList<User> selectedInvitees;
        private final Context context;

        InviteAdapter(Context activityContext) {
            super();
            invitees = new ArrayList<User>();
            selectedInvitees = new ArrayList<User>();
            context = activityContext;
        }

        /**
         * Only User entries are taken, and groups are ignored. The contains check uses User
         * equality, so an equal user already listed is skipped without a change notification.
         */
        public final void addInvitee(UserOrGroup invitee, boolean selected) {
            if (invitee instanceof User) {
                User user = (User) invitee;
                if (!invitees.contains(user)) {
                    invitees.add(user);
                    if (selected) {
                        selectedInvitees.add(user);
                    }
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public final int getCount() {
            return invitees.size();
        }

        @Override
        public final Object getItem(int position) {
            return invitees.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return 0L;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            InviteViewHolder holder = null;

            // Rows are recycled. A new row is inflated and its child views are cached in a holder
            // stored as the view's tag; a reused row reads that holder back from its tag.
            if (view == null) {
                holder = new InviteViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.view_contact_picker_list_item, parent, false);
                holder.nameView = view.findViewById(R.id.name);
                holder.emailView = view.findViewById(R.id.email);
                holder.checkBox = view.findViewById(R.id.selected);
                view.setTag(holder);
            }

            holder = (InviteViewHolder) view.getTag();
            User user = invitees.get(position);
            holder.nameView.setText(user.getDisplayName());
            holder.emailView.setText(user.getPrimaryEmail());
            // The checkbox mirrors membership in selectedInvitees, so selection state lives in the
            // adapter, not in the recycled row views.
            holder.checkBox.setChecked(selectedInvitees.contains(user));
            return view;
        }

        public final class InviteViewHolder {
            public TextView nameView;
            public TextView emailView;
            public CheckBox checkBox;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the row: a selected user is removed from the selection, any other is added.
        // notifyDataSetChanged then redraws the checkboxes and notifies the observer.
        User item = adapter.invitees.get(position);
        if (adapter.selectedInvitees.contains(item)) {
            adapter.selectedInvitees.remove(item);
        } else {
            adapter.selectedInvitees.add(item);
        }
        adapter.notifyDataSetChanged();
    }
}
