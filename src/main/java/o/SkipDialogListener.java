package o;

import android.content.DialogInterface;

import cm.confide.android.activities.messaging.InviteTeamActivity;

/** The skip dialog's confirmation: the invite step is done without inviting. */
public final class SkipDialogListener implements DialogInterface.OnClickListener {
    private final Runnable done;

    public SkipDialogListener(InviteTeamActivity activity) {
        this.done = () -> InviteTeamActivity.finishInviteStep(activity);
    }

    /** The older invite screen's skip dialog. */
    public SkipDialogListener(cm.confide.android.InviteTeamActivity activity) {
        this.done = () -> cm.confide.android.InviteTeamActivity.markInvitePerformed(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        done.run();
    }
}
