/*
 * Exercises sign-in and the stored session against an ApiServer. OAuth.login returns a token, and
 * Session.start turns it into App.session, App.api and the current user; Session.restore rebuilds
 * these from preferences. Other tests check what each call carries (bearer token, gzip body,
 * User-Agent and App-Version headers) and that calls with a null callback still reach the server.
 * The last test checks that a 401 clears the session, API, user and stored token while the error
 * body stays readable.
 */
package cm.confide.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.Session;

import cm.confide.android.App;
import cm.confide.android.model.ApiResult;
import cm.confide.android.model.NewOrganization;
import cm.confide.android.model.OrganizationResponse;
import cm.confide.android.model.TokenResponse;
import cm.confide.android.model.User;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** Login through api/OAuth, the stored session, the interceptors and 401 → logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private ApiServer server;
    private ApiServer.ServerUser ann;

    @Before
    public void startServer() throws Exception {
        server = Net.server();
        ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
    }

    /**
     * Two asynchronous steps in order: a token from the password login, then a session started
     * with it. Awaiting the user answer means App state is set before the test goes on.
     */
    private void login() throws Exception {
        Net.Answer<TokenResponse> token = new Net.Answer<>();
        OAuth.login("ann@example.com", "secret1", token);
        Net.Answer<User> user = new Net.Answer<>();
        Session.start(token.await().data.accessToken, user);
        user.await();
    }

    @Test
    public void loginStoresASessionThatARestartKeeps() throws Exception {
        login();
        assertEquals(Long.valueOf(ann.userId), App.instance.getCurrentUser().userId);

        // Clearing the three in-memory pieces mimics a process restart, so only persisted state
        // can bring them back.
        App.session = null;
        App.api = null;
        App.instance.currentUser = null;
        Session.restore();

        assertNotNull(App.getApi());
        assertEquals("Ann Lee", App.instance.getCurrentUser().getDisplayName());
        // The restored token is one the server still maps to the same user id.
        assertEquals(ann.userId, (long) server.tokens.get(App.session.accessToken));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Net.Answer<TokenResponse> token = new Net.Answer<>();
        OAuth.login("ann@example.com", "wrong", token);

        // A wrong password is answered with status 400, and no session is created.
        assertTrue(Api.responseHasStatusCode(token.await().error, 400));
        assertNull(App.session);
    }

    @Test
    public void callsCarryTheTokenAndAGzippedBodyAndTheAppsUserAgent() throws Exception {
        login();
        Net.Answer<User> added = new Net.Answer<>();
        App.getApi().addPhone("+15550001111", added);

        assertEquals("+15550001111", added.await().data.phones.get(0).phone);
        // lastHeaders holds the headers of the latest request the server received, here the
        // addPhone call.
        assertEquals("gzip", server.lastHeaders.getFirst("Content-Encoding"));
        assertTrue(server.lastHeaders.getFirst("User-Agent").matches("Mozilla/5.0 \\(Linux; Android .*\\) ChatApp/1.0.1 okhttp/.*"));
        assertEquals("1.0.1", server.lastHeaders.getFirst("App-Version"));

        Net.Answer<User> verified = new Net.Answer<>();
        // The server exposes the code it would have sent, so verification completes without a real
        // SMS.
        App.getApi().verifyPhone(server.verificationCode("+15550001111"), verified);
        assertTrue(verified.await().data.hasVerifiedPhone("+15550001111"));
    }

    @Test
    public void invitesWithoutACallbackAndANewOrganizationReachTheServer() throws Exception {
        login();
        // With null callbacks nothing can be awaited, so the test polls server.invites and the
        // outbox instead.
        App.getApi().inviteEmail("cat@example.com", null);
        App.getApi().invitePhone("+15550002222", null);
        NewOrganization organization = new NewOrganization();
        organization.setOrgName("Acme");
        organization.setEmails(new String[]{"dan@example.com"});
        Net.Answer<ApiResult> created = new Net.Answer<>();
        App.getApi().createOrganizationWithMembers(organization, created);

        created.await();
        Net.await(() -> server.invites.size() == 2);
        assertTrue(server.outbox.contains("mail cat@example.com invite from ann@example.com"));
        assertTrue(server.outbox.contains("sms +15550002222 invite from ann@example.com"));
        assertTrue(server.outbox.contains("mail dan@example.com joins Acme"));
        Net.Answer<OrganizationResponse> organizations = new Net.Answer<>();
        App.getApi().getOrganizations(organizations);
        // The organization just created comes back with exactly one group.
        assertEquals(1, organizations.await().data.getOrganizations().get(0).getGroups().size());
    }

    @Test
    public void a401LogsTheSessionOut() throws Exception {
        login();
        // Clearing the server's tokens makes the next call fail with 401.
        server.tokens.clear();
        Net.Answer<User> answer = new Net.Answer<>();
        App.getApi().getCurrentUser(answer);

        assertTrue(Api.responseHasStatusCode(answer.await().error, 401));
        // the interceptor peeked at the body: the caller still reads it
        assertEquals("INVALID_TOKEN", ((JsonObject) answer.error.getBodyAs(JsonObject.class)).get("Reason").getAsString());
        assertNull(App.session);
        assertNull(App.getApi());
        assertNull(App.instance.getCurrentUser());
        // The access token is removed from preferences as well, so a later restore finds no
        // session.
        assertFalse(App.getPreferences().contains("accessToken"));
    }
}
