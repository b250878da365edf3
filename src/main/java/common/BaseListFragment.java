package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A fragment that is one list (android.R.id.list), with a text (android.R.id.empty) shown while
 * the list is empty.
 */
public class BaseListFragment extends Fragment implements ListViewProvider {
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        TextView empty = new TextView(inflater.getContext());
        empty.setId(android.R.id.empty);
        empty.setGravity(android.view.Gravity.CENTER);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setEmptyView(empty);
        return root;
    }

    /** Finds the list in the fragment's view, once it is made. */
    public void ensureListView() {
        if (listView == null) listView = (ListView) getView().findViewById(android.R.id.list);
    }

    @Override
    public ListView getListView() {
        ensureListView();
        return listView;
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }
}
