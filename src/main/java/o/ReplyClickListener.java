/*
 * Opens compose for the shown message's thread and then closes out the message, on either of the
 * two message screens. Exactly one of activity and screen is set, by the constructor that was
 * used, and it picks the intent's context, the thread id source and the closing steps.
 */
package o;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cm.confide.android.ViewMessageActivity;

/** Reply: compose in the message's thread (activities.messaging.ComposeActivity), the message closed. */
public final class ReplyClickListener implements View.OnClickListener {
    /**
     * The activity is named by string and set with setClassName, so a rename of that class is not
     * caught at compile time.
     */
    static final String COMPOSE_ACTIVITY = "cm.confide.android.activities.messaging.ComposeActivity";

    private final ViewMessageActivity activity;
    private final cm.confide.android.activities.messaging.ViewMessageActivity screen;

    public ReplyClickListener(ViewMessageActivity activity) {
        this.activity = activity;
        this.screen = null;
    }

    /** The newer message screen: the same reply; the message is marked read and closed. */
    public ReplyClickListener(cm.confide.android.activities.messaging.ViewMessageActivity screen) {
        this.activity = null;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        Activity from = screen != null ? screen : activity;
        Intent intent = new Intent().setClassName(from, COMPOSE_ACTIVITY);
        intent.putExtra("THREAD_ID_EXTRA", screen != null
                ? cm.confide.android.activities.messaging.ViewMessageActivity.currentThread.getId()
                : ViewMessageActivity.getThread().getId());
        from.startActivity(intent);
        // Compose has already been started; only then is the message marked read on the one
        // screen, or flagged closing with its fragment closed on the other.
        if (screen != null) {
            screen.markRead();
            return;
        }
        ViewMessageActivity.markClosing(activity);
        ViewMessageActivity.getFragment(activity).close(true, null);
    }
}
