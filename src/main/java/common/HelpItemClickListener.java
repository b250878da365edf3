/*
 * Runs the verification help list's choice on VerifyUserActivity: resend the verification, mail
 * support, or log out and close the screen.
 */
package common;

import android.content.DialogInterface;

import cm.confide.android.App;
import cm.confide.android.VerifyUserActivity;

/** The verification help's items: 0 send the verification again, 1 mail support, 2 log out. */
public class HelpItemClickListener implements DialogInterface.OnClickListener {
    private final VerifyUserActivity activity;

    public HelpItemClickListener(VerifyUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            VerifyUserActivity.resendVerification(activity);
        } else if (which == 1) {
            VerifyUserActivity.emailSupport(activity);
        } else if (which == 2) {
            // Logs out only when a session exists, then finishes the screen either way; indexes
            // other than 0 to 2 do nothing.
            if (App.session != null) App.session.logout();
            activity.finish();
        }
    }
}
