/*
 * Implemented by components that expose the ListView they display.
 */
package app.core;

import android.widget.ListView;

public interface ListViewHolder {
  ListView getListView();
}
