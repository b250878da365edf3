/*
 * Adapts Retrofit's two callback paths into onSuccess with the body or onFailure with an
 * ApiCallError, so subclasses handle a single error type.
 */
package cm.confide.android.api;

import cm.confide.android.model.ApiCallError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract class AbstractCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Non-2xx responses count as failures, and the request is kept with the error.
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            onFailure(new ApiCallError(call.request(), response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable e) {
        onFailure(new ApiCallError(e));
    }

    abstract public void onSuccess(T data);

    abstract public void onFailure(ApiCallError error);
}
