package o;

import android.content.DialogInterface;

import cm.confide.android.activities.messaging.InviteTeamActivity;

/** The skip dialog's confirmation: the invite step is done without inviting. */
public final class SkipDialogListener implements DialogInterface.OnClickListener {
    private final InviteTeamActivity activity;

    public SkipDialogListener(InviteTeamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InviteTeamActivity.finishInviteStep(activity);
    }
}
