package o;

import android.content.Intent;
import android.view.View;

import cm.confide.android.ViewMessageActivity;

/** Next: this message closed, the thread's next unread one opened. */
public final class NextClickListener implements View.OnClickListener {
    private final ViewMessageActivity activity;

    public NextClickListener(ViewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ViewMessageActivity.class);
        intent.putExtra("THREAD_ID_EXTRA", ViewMessageActivity.getThread().getId());
        ViewMessageActivity.markClosing(activity);
        ViewMessageActivity.getFragment(activity).close(true, null);
        activity.startActivity(intent);
    }
}
