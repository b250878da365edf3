package app.core;

import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;

/** The server's answer to a contacts upload, handed to the upload task's callback. */
public final class ContactsUploadListener implements ServerCallback<ApiResult> {
    private final ContactsUploadTask task;

    public ContactsUploadListener(ContactsUploadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(ApiResult result) {
        task.callback.onResult(true);
    }

    @Override
    public void onFailure(ApiCallError error) {
        task.callback.onResult(false);
    }
}
