package o;

import cm.confide.android.ViewMessageActivity;

/** The screen was away too long with the message open: the message is closed. */
public final class PauseWarningRunnable implements Runnable {
    private final ViewMessageActivity activity;

    public PauseWarningRunnable(ViewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (ViewMessageActivity.isClosing(activity) || activity.isFinishing()) return;
        ViewMessageActivity.markClosing(activity);
        ViewMessageActivity.getFragment(activity).close(true, null);
    }
}
