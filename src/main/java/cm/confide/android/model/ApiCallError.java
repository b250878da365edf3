/*
 * Wraps an API call failure in one of two ways. The first holds a thrown cause such as a network
 * failure. The second holds the request and an HTTP response with an error status. The query
 * methods read one side or the other: connection and logging checks look at the cause, while the
 * status checks and getBodyAs look at the response.
 */
package cm.confide.android.model;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import okhttp3.Request;
import retrofit2.Response;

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
     * The error response's body read as the given type, in the API's JSON naming; null without a
     * body. Throws a RuntimeException when the body is not of that type.
     */
    public Object getBodyAs(java.lang.reflect.Type type) {
        if (response == null || response.errorBody() == null) return null;
        // UPPER_CAMEL_CASE maps a Java field such as userId to a JSON name UserId.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                .fromJson(response.errorBody().charStream(), type);
    }

    public boolean isConnectionError() {
        // Only the cause constructor sets a cause, so an error built from a response returns false
        // here.
        return this.getCause() instanceof IOException;
    }

    public boolean isServerError() {
        // Counts 500 through 599, so a 503 is a server error and a 404 is not.
        return this.response.raw().code() >= 500 && this.response.raw().code() < 600;
    }

    public boolean isClientError() {
        // Counts 400 through 499, so a 404 is a client error.
        return this.response.raw().code() >= 400 && this.response.raw().code() < 500;
    }

    public boolean shouldLogException() {
        // Unknown hosts and socket timeouts are left out. Any other cause, or no cause at all as
        // with response errors, is reported as worth logging.
        Throwable cause = this.getCause();
        return !(cause instanceof UnknownHostException) && !(cause instanceof SocketTimeoutException);
    }
}
