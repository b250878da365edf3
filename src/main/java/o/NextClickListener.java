package o;

import android.content.Intent;
import android.view.View;

import cm.confide.android.ViewMessageActivity;

/** Next: this message closed, the thread's next unread one opened. */
public final class NextClickListener implements View.OnClickListener {
    private final ViewMessageActivity activity;
    private final cm.confide.android.activities.messaging.ViewMessageActivity screen;

    public NextClickListener(ViewMessageActivity activity) {
        this.activity = activity;
        this.screen = null;
    }

    /** The newer message screen: this message marked read and closed, the thread's newest one opened. */
    public NextClickListener(cm.confide.android.activities.messaging.ViewMessageActivity screen) {
        this.activity = null;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        if (screen != null) {
            Intent intent = new Intent(screen, cm.confide.android.activities.messaging.ViewMessageActivity.class);
            intent.putExtra("THREAD_ID_EXTRA", cm.confide.android.activities.messaging.ViewMessageActivity.currentThread.getId());
            screen.markRead();
            screen.startActivity(intent);
            return;
        }
        Intent intent = new Intent(activity, ViewMessageActivity.class);
        intent.putExtra("THREAD_ID_EXTRA", ViewMessageActivity.getThread().getId());
        ViewMessageActivity.markClosing(activity);
        ViewMessageActivity.getFragment(activity).close(true, null);
        activity.startActivity(intent);
    }
}
