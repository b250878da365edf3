/*
 * Builds a new support mail intent on each create call, with its subject read from the activity's
 * strings.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cm.confide.android.R;

/** A new mail to support, for the help of VerifyUserActivity. */
public class SupportEmailIntentFactory implements Factory<Intent> {
    private final Activity activity;

    public SupportEmailIntentFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent create() {
        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@helpdesk.example"))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.verify_support_subject));
    }
}
