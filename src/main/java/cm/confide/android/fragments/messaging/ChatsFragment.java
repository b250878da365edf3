/*
 * Hosts the screen's conversation list as a child fragment and offers a compose button. Inflation
 * binds the compose click through ButterKnife. onViewCreated then attaches the list fragment at
 * most once. getListView passes straight through to that child, so it only works once the child
 * exists and has its own view.
 */
package cm.confide.android.fragments.messaging;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.R;
import cm.confide.android.activities.messaging.ComposeActivity;

import common.ConversationListFragment;
import common.ListViewProvider;

public class ChatsFragment extends Fragment implements ListViewProvider {

    public ConversationListFragment conversationListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_chats, container, false);
        // Binding here, after inflation, wires the compose button's click handler to compose().
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a configuration change or process restore, the child fragment manager may already
        // hold the list fragment; reusing it avoids stacking a second list into the same
        // container.
        conversationListFragment = (ConversationListFragment) getChildFragmentManager().findFragmentById(R.id.conversation_list);
        if (conversationListFragment == null) {
            conversationListFragment = new ConversationListFragment();
            // The list fragment gets this fragment's own arguments, so whatever the parent was
            // started with reaches the list unchanged.
            conversationListFragment.setArguments(getArguments());

            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.conversation_list, conversationListFragment)
                    .commit();
        }
    }

    @Override
    public final ListView getListView() {
        // The list is looked up in the fragment's view. This throws IllegalStateException if that
        // view has not been created yet.
        return conversationListFragment.getListView();
    }

    @OnClick(R.id.compose)
    public void compose() {
        Intent intent = new Intent(getActivity(), ComposeActivity.class);
        // From Lollipop on, NEW_DOCUMENT together with MULTIPLE_TASK opens the compose screen as
        // its own entry in recents, and a new one on each tap rather than reusing an open one.
        // Older versions start it in the current task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        startActivity(intent);
    }
}
