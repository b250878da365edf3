/*
 * Ties the message screen to its decrypt-failure dialog: dismissing the dialog in any way finishes
 * the activity given at construction.
 */
package o;

import android.content.DialogInterface;

import cm.confide.android.ViewMessageActivity;

/** The decrypt-failure dialog gone, however: the screen closes. */
public final class DecryptFailureDismissListener implements DialogInterface.OnDismissListener {
    private final ViewMessageActivity activity;

    public DecryptFailureDismissListener(ViewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
