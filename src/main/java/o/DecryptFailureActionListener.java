/*
 * Handles the retry button of the decrypt-failure dialog by asking ThreadSender to decrypt again
 * the message that ViewMessageActivity's static getMessage returns; the stored activity plays no
 * part.
 */
package o;

import android.content.DialogInterface;

import app.core.ThreadSender;

import cm.confide.android.ViewMessageActivity;

/** "Try again" in the decrypt-failure dialog: the message is fetched again. */
public final class DecryptFailureActionListener implements DialogInterface.OnClickListener {
    private final ViewMessageActivity activity;

    public DecryptFailureActionListener(ViewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ThreadSender.INSTANCE.retryDecrypt(ViewMessageActivity.getMessage());
    }
}
