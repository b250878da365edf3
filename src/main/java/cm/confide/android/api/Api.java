package cm.confide.android.api;

import cm.confide.android.App;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;
import cm.confide.android.model.AttachmentResponse;
import cm.confide.android.model.AddKeysRequest;
import cm.confide.android.model.Installation;
import cm.confide.android.model.MultiConnectionResponse;
import cm.confide.android.model.NewOrganization;
import cm.confide.android.model.OrganizationResponse;
import cm.confide.android.model.RevokeInstallationsRequest;
import cm.confide.android.model.SendMessageRequest;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.ThreadResponse;
import cm.confide.android.model.Token;
import cm.confide.android.model.User;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The signed-in user's client of the app's HTTP API: every request carries the session's token
 * (ApiRequestInterceptor), its body is gzipped, and a 401 logs the session out
 * (UnauthorizedInterceptor). Bodies and answers are JSON in upper camel case (SharedApi). Each call
 * reports once to its ServerCallback, which may be null when the caller wants no answer.
 */
public class Api {
    public final String accessToken;
    private final Service service;

    public Api(String accessToken) {
        this.accessToken = accessToken;
        OkHttpClient client = SharedApi.getSharedOkHttpClientBuilder()
                .addInterceptor(new ApiRequestInterceptor(accessToken))
                .addInterceptor(new GzipRequestInterceptor())
                .addInterceptor(new UnauthorizedInterceptor())
                .build();
        Retrofit retrofit = SharedApi.getSharedRetrofitBuilder(client)
                .addConverterFactory(SharedApi.DEFAULT_GSON_CONVERTER)
                .build();
        service = retrofit.create(Service.class);
    }

    /** True when the error carries a server answer with this status code. */
    public static boolean responseHasStatusCode(ApiCallError error, int statusCode) {
        return error != null && error.getResponse() != null && error.getResponse().raw().code() == statusCode;
    }

    /** Passes a call's one answer on to a ServerCallback (none when it is null). */
    public static class ApiCallback<T> extends AbstractCallback<T> {
        private final ServerCallback<T> callback;

        public ApiCallback(ServerCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(T data) {
            if (callback != null) callback.onSuccess(data);
        }

        @Override
        public void onFailure(ApiCallError error) {
            if (callback != null) callback.onFailure(error);
        }
    }

    /** Request bodies with one value each. */
    static class PhoneBody {
        final String phone;

        PhoneBody(String phone) {
            this.phone = phone;
        }
    }

    static class EmailBody {
        final String email;

        EmailBody(String email) {
            this.email = email;
        }
    }

    static class CodeBody {
        final String code;

        CodeBody(String code) {
            this.code = code;
        }
    }

    static class UserIdBody {
        final Long userId;

        UserIdBody(Long userId) {
            this.userId = userId;
        }
    }

    static class FriendBody {
        final String username;
        final String email;
        final String phone;

        FriendBody(String username, String email, String phone) {
            this.username = username;
            this.email = email;
            this.phone = phone;
        }
    }

    interface Service {
        @GET("/users/me")
        Call<User> getCurrentUser();

        @POST("/users/me/phones")
        Call<User> addPhone(@Body PhoneBody body);

        @POST("/users/me/phones/verify")
        Call<User> verifyPhone(@Body CodeBody body);

        @DELETE("/users/me/phones/{phoneId}")
        Call<User> deletePhone(@Path("phoneId") String phoneId);

        @POST("/users/me/emails")
        Call<User> addEmail(@Body EmailBody body);

        @POST("/users/me/pushtoken")
        Call<ApiResult> setPushToken(@Body Token token);

        @POST("/invites/email")
        Call<ApiResult> inviteEmail(@Body EmailBody body);

        @POST("/invites/phone")
        Call<ApiResult> invitePhone(@Body PhoneBody body);

        @POST("/friends")
        Call<User> addFriend(@Body FriendBody body);

        @POST("/blocks")
        Call<ApiResult> blockUser(@Body UserIdBody body);

        @POST("/contacts")
        Call<ApiResult> uploadContacts(@Body UploadContactsRequest body);

        @POST("/organizations")
        Call<ApiResult> createOrganizationWithMembers(@Body NewOrganization organization);

        @GET("/organizations")
        Call<OrganizationResponse> getOrganizations();

        @GET("/connections")
        Call<MultiConnectionResponse> getMultiConnections();

        @GET("/threads")
        Call<ThreadResponse> getThreads();

        @POST("/messages")
        Call<ThreadMessage> sendMessage(@Body SendMessageRequest request);

        @POST("/messages/{messageId}/keys")
        Call<ApiResult> addKeys(@Path("messageId") Long messageId, @Body AddKeysRequest request);

        @POST("/attachments")
        Call<AttachmentResponse> uploadAttachment(@Body RequestBody data);

        @GET("/attachments/{attachmentId}")
        Call<ResponseBody> getAttachment(@Path("attachmentId") String attachmentId);

        @GET("/users/{userId}/installations")
        Call<List<Installation>> getInstallations(@Path("userId") Long userId);

        @POST("/installations/revoke")
        Call<ApiResult> revokeInstallations(@Body RevokeInstallationsRequest request);
    }

    public void getCurrentUser(ServerCallback<User> callback) {
        service.getCurrentUser().enqueue(new ApiCallback<>(callback));
    }

    /** Adds a phone to the user; the server texts it a verification code. */
    public void addPhone(String phone, ServerCallback<User> callback) {
        service.addPhone(new PhoneBody(phone)).enqueue(new ApiCallback<>(callback));
    }

    /** Verifies the user's unverified phone with the code the server texted to it. */
    public void verifyPhone(String code, ServerCallback<User> callback) {
        service.verifyPhone(new CodeBody(code)).enqueue(new ApiCallback<>(callback));
    }

    public void deletePhone(String phoneId, ServerCallback<User> callback) {
        service.deletePhone(phoneId).enqueue(new ApiCallback<>(callback));
    }

    public void addEmail(String email, ServerCallback<User> callback) {
        service.addEmail(new EmailBody(email)).enqueue(new ApiCallback<>(callback));
    }

    /** Registers this device's push token for the user. */
    public void setPushToken(String token, ServerCallback<ApiResult> callback) {
        Token body = new Token();
        body.Token = token;
        service.setPushToken(body).enqueue(new ApiCallback<>(callback));
    }

    public void inviteEmail(String email, ServerCallback<ApiResult> callback) {
        service.inviteEmail(new EmailBody(email)).enqueue(new ApiCallback<>(callback));
    }

    public void invitePhone(String phone, ServerCallback<ApiResult> callback) {
        service.invitePhone(new PhoneBody(phone)).enqueue(new ApiCallback<>(callback));
    }

    /** Adds a friend by user name, email or phone; the answer is the friend (404 when unknown). */
    public void addFriend(String username, String email, String phone, ServerCallback<User> callback) {
        service.addFriend(new FriendBody(username, email, phone)).enqueue(new ApiCallback<>(callback));
    }

    public void blockUser(Long userId, ServerCallback<ApiResult> callback) {
        service.blockUser(new UserIdBody(userId)).enqueue(new ApiCallback<>(callback));
    }

    public void uploadContacts(UploadContactsRequest request, ServerCallback<ApiResult> callback) {
        service.uploadContacts(request).enqueue(new ApiCallback<>(callback));
    }

    public void createOrganizationWithMembers(NewOrganization organization, ServerCallback<ApiResult> callback) {
        service.createOrganizationWithMembers(organization).enqueue(new ApiCallback<>(callback));
    }

    public void getOrganizations(ServerCallback<OrganizationResponse> callback) {
        service.getOrganizations().enqueue(new ApiCallback<>(callback));
    }

    /** The user's friends, the users they blocked and those who added them. */
    public void getMultiConnections(ServerCallback<MultiConnectionResponse> callback) {
        service.getMultiConnections().enqueue(new ApiCallback<>(callback));
    }

    /** The user's threads, each with the messages to the user that are unread. */
    public void getThreads(ServerCallback<ThreadResponse> callback) {
        service.getThreads().enqueue(new ApiCallback<>(callback));
    }

    /** Sends a SendMessageRequest; the answer is the message as the server keeps it. */
    public void sendMessage(SendMessageRequest sendMessageRequest, ServerCallback<ThreadMessage> callback) {
        service.sendMessage(sendMessageRequest).enqueue(new ApiCallback<>(callback));
    }

    /** Adds an AddKeysRequest's keys to a sent message, for installations added later. */
    public void addKeys(Long messageId, AddKeysRequest addKeysRequest, ServerCallback<ApiResult> callback) {
        service.addKeys(messageId, addKeysRequest).enqueue(new ApiCallback<>(callback));
    }

    /** Uploads an (encrypted) attachment; the answer names its id for the message. */
    public void uploadAttachment(byte[] data, ServerCallback<AttachmentResponse> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        service.uploadAttachment(body).enqueue(new ApiCallback<>(callback));
    }

    public void getAttachment(String attachmentId, ServerCallback<ResponseBody> callback) {
        service.getAttachment(attachmentId).enqueue(new ApiCallback<>(callback));
    }

    /** A user's devices, whose public keys messages to the user are encrypted for. */
    public void getInstallations(Long userId, ServerCallback<List<Installation>> callback) {
        service.getInstallations(userId).enqueue(new ApiCallback<>(callback));
    }

    public void revokeInstallations(RevokeInstallationsRequest request, ServerCallback<ApiResult> callback) {
        service.revokeInstallations(request).enqueue(new ApiCallback<>(callback));
    }

    /** Marks a message read: kept on disk and retried until the server has it. */
    public void readMessage(Long messageId) {
        App.getQueue().add(new RetryForeverTask("messages/" + messageId + "/read"));
    }
}
