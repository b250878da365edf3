package shared;

import android.content.DialogInterface;

import cm.confide.android.activities.intro.ComposeReverseActivity;

/** Don't send, on the empty message's warning: the intro counts as done and closes. */
public final class EmptyMessageDialogListener implements DialogInterface.OnClickListener {
    private final ComposeReverseActivity activity;

    public EmptyMessageDialogListener(ComposeReverseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ComposeReverseActivity.markPerformedAndFinish(activity);
    }
}
