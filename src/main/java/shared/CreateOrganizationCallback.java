/*
 * Completes the server call that creates an organization during pro enrollment: a success leaves
 * the enroll screen through ProEnrollActivity.goBack, and a failure keeps the user on it with one
 * error message.
 */
package shared;

import cm.confide.android.R;
import cm.confide.android.activities.intro.ProEnrollActivity;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;

/** The server's answer to the new organization: done, or the error shown on the screen. */
public final class CreateOrganizationCallback implements ServerCallback<ApiResult> {
    private final ProEnrollActivity activity;

    public CreateOrganizationCallback(ProEnrollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResult result) {
        ProEnrollActivity.goBack(activity);
    }

    @Override
    public void onFailure(ApiCallError error) {
        // The ApiCallError's details are not shown; every failure gets the same pro_enroll_error
        // string.
        activity.showMessage(activity.getString(R.string.pro_enroll_error));
    }
}
