package cm.confide.android.model;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Request;
import retrofit2.Response;

/**
 * Either wraps a thrown cause or describes a status response. Only the second form carries a
 * request and a response.
 */
public class ApiCallError extends Exception {
    Request request;
    Response<?> response;

    public ApiCallError(Throwable e) {
        super(e);
    }

    public ApiCallError(Request request, Response<?> response) {
        super("Got status code " + response.raw().code() + " from " + request.url());
        this.request = request;
        this.response = response;
    }

    public Response<?> getResponse() {
        return this.response;
    }

    /**
     * Unknown-host and socket-timeout causes also count here, since both are IOException
     * subclasses.
     */
    public boolean isConnectionError() {
        return this.getCause() instanceof IOException;
    }

    /**
     * Only valid for errors built from a request and a response, because response is null
     * otherwise.
     */
    public boolean isServerError() {
        return this.response.raw().code() >= 500 && this.response.raw().code() < 600;
    }

    public boolean isClientError() {
        return this.response.raw().code() >= 400 && this.response.raw().code() < 500;
    }

    /**
     * Unknown-host and timeout causes are not logged. Any other cause is, including no cause at
     * all.
     */
    public boolean shouldLogException() {
        Throwable cause = this.getCause();
        return !(cause instanceof UnknownHostException) && !(cause instanceof SocketTimeoutException);
    }
}
