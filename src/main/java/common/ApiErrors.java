package common;

import android.content.Context;

import cm.confide.android.R;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;

/** The text to show for a failed call: no connection, else the server's message, else a general one. */
final class ApiErrors {
    private ApiErrors() {
    }

    static String message(Context context, ApiCallError error) {
        if (error.isConnectionError()) return context.getString(R.string.error_network);
        try {
            ApiResult result = (ApiResult) error.getBodyAs(ApiResult.class);
            if (result != null && result.message != null && !result.message.isEmpty()) return result.message;
        } catch (RuntimeException e) {
            // Not an ApiResult: the general text.
        }
        return context.getString(R.string.error_request_failed);
    }
}
