/*
 * Covers the Signup calls made without a session against a fresh ApiServer: a password reset mail,
 * a reset for an unknown account, account creation, and a request to a port with nothing
 * listening. Each call answers through a Net.Answer whose data or error the tests inspect. A
 * client error keeps the HTTP response and its body, while a connection error has no response.
 */
package cm.confide.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cm.confide.android.model.ApiResult;
import cm.confide.android.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** Forgot password, the signup call, a 4xx answer with its message and a network failure. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Net.server();
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        Net.Answer<ApiResult> answer = new Net.Answer<>();
        Signup.forgotPassword("ann@example.com", null, answer);

        assertEquals("Instructions to reset your password were sent to ann@example.com", answer.await().data.message);
        // The server records outgoing mail in outbox; the last entry must be the reset mail for
        // this address.
        assertTrue(server.outbox.get(server.outbox.size() - 1).startsWith("mail ann@example.com reset "));
    }

    @Test
    public void forgotPasswordForAnUnknownAccountFailsWithTheServersMessage() throws Exception {
        Net.Answer<ApiResult> answer = new Net.Answer<>();
        Signup.forgotPassword("nobody@example.com", null, answer);

        answer.await();
        assertNull(answer.data);
        assertTrue(answer.error.isClientError());
        assertTrue(Api.responseHasStatusCode(answer.error, 404));
        // The 404 error keeps the raw response, so the server's message can be read from its error
        // body.
        assertTrue(answer.error.getResponse().errorBody().string().contains("No account uses nobody@example.com"));
    }

    @Test
    public void signupCreatesTheUserOnTheServer() throws Exception {
        Net.Answer<User> answer = new Net.Answer<>();
        Signup.signup("Bob", "Ray", "bob@example.com", "+15551234567", "secret1", answer);

        User user = answer.await().data;
        assertNotNull(user.userId);
        assertEquals("Bob Ray", user.getDisplayName());
        assertEquals("+15551234567", user.phones.get(0).phone);
        assertEquals("bob@example.com", server.users.get(user.userId).username);
    }

    @Test
    public void aServerThatCannotBeReachedGivesAConnectionError() throws Exception {
        // Binding to port 0 picks a free loopback port; closing the socket at once leaves a port
        // that refuses connections.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        // The base URL is taken from this system property, so the finally block restores the
        // server's URL for later tests even if the call throws.
        System.setProperty("api.base.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        Net.Answer<ApiResult> answer = new Net.Answer<>();
        try {
            Signup.forgotPassword("ann@example.com", null, answer);
            answer.await();
        } finally {
            System.setProperty("api.base.url", server.baseUrl());
        }

        // A refused connection yields a connection error that has no HTTP response attached.
        assertTrue(answer.await().error.isConnectionError());
        assertNull(answer.error.getResponse());
    }
}
