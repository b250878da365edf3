package shared;

import android.content.DialogInterface;

import cm.confide.android.activities.intro.ComposeReverseActivity;

/** Delete, on the typed message's warning: the intro counts as done and closes. */
public final class DiscardMessageDialogListener implements DialogInterface.OnClickListener {
    private final ComposeReverseActivity activity;

    public DiscardMessageDialogListener(ComposeReverseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ComposeReverseActivity.markPerformedAndFinish(activity);
    }
}
