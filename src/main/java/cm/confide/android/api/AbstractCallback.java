package cm.confide.android.api;

import cm.confide.android.model.ApiCallError;

import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * Turns the two-way response/throwable callback into one success path and one failure path
 * carrying an ApiCallError.
 */
abstract class AbstractCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, retrofit2.Response<T> response) {
        Response rawResponse = response.raw();
        // Only values in the range 200 to 299 count as success; everything else becomes a failure
        // built from the call and response.
        if (rawResponse.code() >= 200 && rawResponse.code() < 300) {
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
