/*
 * Tests for MultiContentFetcher, which runs the refreshes whose flags are set and reports a single
 * list of errors. The first test prepares a thread with an unread message and a
 * friend-who-added-me, then fetches everything as the recipient and checks what was stored. The
 * second sets only the user and connections flags and needs a report without any server data
 * prepared. The third checks the badge name of a friend with only a username.
 */
package cm.confide.android.api;

import static org.junit.Assert.assertEquals;

import app.OrganizationManager;
import app.core.ThreadSender;

import cm.confide.android.App;
import cm.confide.android.db.DatabaseKey;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.FriendWhoAddedMe;
import cm.confide.android.model.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The fetcher runs the chosen refreshes together and reports once, when all have answered. */
@RunWith(RobolectricTestRunner.class)
public class MultiContentFetcherTest {
    @Test
    public void threadsConnectionsAndOrganizationsAreFetchedAndReportedOnce() throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        User b = ThreadSenderTest.login(server, bob);
        User a = ThreadSenderTest.login(server, ann);
        // Ann's message gives Bob one unread message.
        ThreadSenderTest.send(a, b, "hello");
        Net.Answer<User> friend = new Net.Answer<>();
        // Ann adding Bob makes her appear in Bob's friends-who-added-me list.
        App.getApi().addFriend(null, "bob@example.com", null, friend);
        friend.await();
        if (App.session != null) App.session.logout();
        Net.Answer<User> login = new Net.Answer<>();
        // Starting a session with Bob's token makes him the user the fetcher reads for.
        app.core.Session.start(server.issueToken(bob), login);
        login.await();

        MultiContentFetcher fetcher = new MultiContentFetcher();
        // The chained assignment sets all four flags to true.
        fetcher.fetchCurrentUser = fetcher.fetchConnections = fetcher.fetchOrganizations = fetcher.fetchThreads = true;
        Net.Answer<List<ApiCallError>> reported = new Net.Answer<>();
        // The error list reaches the answer's onSuccess, so an empty list means every refresh
        // succeeded.
        fetcher.fetch(reported::onSuccess);
        assertEquals(0, reported.await().data.size());

        assertEquals(1, ThreadSender.INSTANCE.getThreads().get(0).getUnreadMessages().size());
        assertEquals(0, OrganizationManager.getInstance().getOrganizations().size());
        // Connections are stored in the database under this key, not returned.
        List<?> addedMe = App.getDatabase().get(DatabaseKey.FRIENDS_WHO_ADDED_ME, null);
        assertEquals(1, addedMe.size());
    }

    @Test
    public void withNoSessionTheUserAndConnectionsFetchesReportAtOnce() throws Exception {
        MultiContentFetcher fetcher = new MultiContentFetcher();
        // Only the user and connection refreshes are chosen, and the report must still arrive
        // within the wait limit.
        fetcher.fetchCurrentUser = fetcher.fetchConnections = true;
        Net.Answer<List<ApiCallError>> reported = new Net.Answer<>();
        fetcher.fetch(reported::onSuccess);
        assertEquals(0, reported.await().data.size());
    }

    @Test
    public void aFriendWhoAddedMeWithNoNameHasAnEmptyBadgeName() {
        FriendWhoAddedMe friend = new FriendWhoAddedMe();
        friend.username = "ann";
        // A friend with a username but no first or last name gets an empty display name.
        assertEquals("", friend.getDisplayNameWithCertifiedBadge().toString());
    }
}
