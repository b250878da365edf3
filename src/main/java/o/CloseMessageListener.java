package o;

import android.content.DialogInterface;

import cm.confide.android.ViewMessageActivity;

/** "Close message" in the close warning: the message is closed for good. */
public final class CloseMessageListener implements DialogInterface.OnClickListener {
    private final ViewMessageActivity activity;

    public CloseMessageListener(ViewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ViewMessageActivity.markClosing(activity);
        ViewMessageActivity.getFragment(activity).close(true, null);
    }
}
