/*
 * Two-method result callback used by OAuth login and the retry service.
 */
package cm.confide.android.api;

import cm.confide.android.model.ApiCallError;

public interface ServerCallback<T> {
    void onSuccess(T data);

    void onFailure(ApiCallError error);
}
