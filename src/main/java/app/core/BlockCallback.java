package app.core;

import android.app.Activity;
import android.widget.Toast;

import cm.confide.android.R;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;

/** After blocking from a conversation: says so, and closes the conversation; a failure is said too. */
public class BlockCallback implements ServerCallback<ApiResult> {
    private final Activity activity;

    public BlockCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResult result) {
        Toast.makeText(activity, R.string.block_done, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onFailure(ApiCallError error) {
        Toast.makeText(activity, R.string.block_failed, Toast.LENGTH_LONG).show();
    }
}
