package lib;

import android.content.DialogInterface;

import cm.confide.android.ComposeReverseActivity;

/** Delete, on the typed message's warning (older reverse compose): the intro counts as done and closes. */
public final class DeleteMessageClickListener implements DialogInterface.OnClickListener {
    private final ComposeReverseActivity activity;

    public DeleteMessageClickListener(ComposeReverseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ComposeReverseActivity.finishComposeReverse(activity);
    }
}
