package cm.confide.android.api;

import cm.confide.android.model.ApiCallError;

import o.DH;
import o.FG;
import o.FI;
import o.FZ;

/**
 * Turns the two-way response/throwable callback into one success path and one failure path
 * carrying an ApiCallError.
 */
abstract class AbstractCallback<T> implements FI<T> {

    @Override
    public void onResponse(FG<T> call, FZ<T> response) {
        DH rawResponse = response.ˊ;
        // Only values in the range 200 to 299 count as success; everything else becomes a failure
        // built from the call and response.
        if (rawResponse.ˎ >= 200 && rawResponse.ˎ < 300) {
            onSuccess(response.ˋ);
        } else {
            onFailure(new ApiCallError(call.ᐝ(), response));
        }
    }

    @Override
    public void onFailure(FG<T> call, Throwable e) {
        onFailure(new ApiCallError(e));
    }

    abstract public void onSuccess(T data);

    abstract public void onFailure(ApiCallError error);
}
