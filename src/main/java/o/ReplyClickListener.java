package o;

import android.content.Intent;
import android.view.View;

import cm.confide.android.ViewMessageActivity;

/** Reply: compose in the message's thread (activities.messaging.ComposeActivity), the message closed. */
public final class ReplyClickListener implements View.OnClickListener {
    static final String COMPOSE_ACTIVITY = "cm.confide.android.activities.messaging.ComposeActivity";

    private final ViewMessageActivity activity;

    public ReplyClickListener(ViewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent().setClassName(activity, COMPOSE_ACTIVITY);
        intent.putExtra("THREAD_ID_EXTRA", ViewMessageActivity.getThread().getId());
        activity.startActivity(intent);
        ViewMessageActivity.markClosing(activity);
        ViewMessageActivity.getFragment(activity).close(true, null);
    }
}
