package o;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/** A suggestion picked in an invite field: the next field shows and takes the focus. */
public final class InviteItemClickListener implements AdapterView.OnItemClickListener {
    private final TextView next;

    public InviteItemClickListener(Activity activity, TextView next) {
        this.next = next;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (next == null) return;
        next.setVisibility(View.VISIBLE);
        next.requestFocus();
    }
}
