package common;

import android.widget.ListView;

/** A screen part that shows a list and hands out its ListView. */
public interface ListViewProvider {
    ListView getListView();
}
