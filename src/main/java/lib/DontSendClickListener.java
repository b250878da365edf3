package lib;

import android.content.DialogInterface;

import cm.confide.android.ComposeReverseActivity;

/** Don't send, on the empty message's warning (older reverse compose): the intro counts as done and closes. */
public final class DontSendClickListener implements DialogInterface.OnClickListener {
    private final ComposeReverseActivity activity;

    public DontSendClickListener(ComposeReverseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ComposeReverseActivity.finishComposeReverse(activity);
    }
}
