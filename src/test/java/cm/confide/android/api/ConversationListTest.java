/*
 * A Robolectric test of ConversationListFragment's ordering and tap handling. Three accounts sign
 * in and exchange messages so that the last user has one thread with an unread message and one he
 * only sent to. The fragment is attached to a plain FragmentActivity, laid out by hand to get row
 * views, and then checked for row order, the unread label, and the screen and thread a tap opens.
 */
package cm.confide.android.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.User;

import common.ConversationListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The conversation list: the user's threads from the server, unread first; a tap opens the message. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
    @Test
    public void unreadThreadsComeFirstAndATapOpensTheMessage() throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        ApiServer.ServerUser cid = server.createUser("Cid", "Fox", "cid@example.com", null, "secret1");
        User c = ThreadSenderTest.login(server, cid);
        User b = ThreadSenderTest.login(server, bob);
        // Bob's thread with Cid holds only his own message, so it has nothing unread for him.
        ThreadSenderTest.send(b, c, "to Cid");
        User a = ThreadSenderTest.login(server, ann);
        // This gives Bob one unread message in the thread with Ann.
        ThreadMessage toBob = ThreadSenderTest.send(a, b, "to Bob");
        // Bob signs in last, so the list shows his threads.
        ThreadSenderTest.login(server, bob);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationListFragment list = new ConversationListFragment();
        // commitNow attaches the fragment at once, so its list view exists before the wait.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // The threads load asynchronously; the wait ends once both rows are in the adapter.
        Net.await(() -> list.getListView().getCount() == 2);
        ListView view = list.getListView();
        view.measure(0, 0);
        // Measuring and laying out at 480×800 makes the ListView create the child views read
        // below.
        view.layout(0, 0, 480, 800);

        assertEquals("Ann Lee", ((TextView) view.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // The thread with unread mail is first and shows its count.
        assertEquals("1 new message", ((TextView) view.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        assertEquals("Cid Fox", ((TextView) view.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        // A tap on the first row (Ann) opens ViewMessageActivity for that thread.
        shadowOf(view).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("cm.confide.android.activities.messaging.ViewMessageActivity", started.getComponent().getClassName());
        assertEquals(toBob.getThreadId(), started.getStringExtra("THREAD_ID_EXTRA"));
    }
}
