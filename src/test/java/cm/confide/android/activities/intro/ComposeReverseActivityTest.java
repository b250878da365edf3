/*
 * writePickSend runs one scenario against either compose screen. It takes that screen's send and
 * skip button ids and the class expected to start after sending, so both tests share it. It
 * creates two accounts, befriends the second from the first, and checks the skip and back prompts.
 * Then it writes, picks the only friend, sends, and finally logs in as the recipient to decrypt
 * what arrived.
 */
package cm.confide.android.activities.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.core.Friends;
import app.core.ThreadSender;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.api.Accounts;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import cm.confide.android.util.Crypto;

/** Reverse compose, newer and older: write, pick, send, then compose success; skip and back ask first. */
@RunWith(RobolectricTestRunner.class)
public class ComposeReverseActivityTest {
    /**
     * Runs everything posted to the main looper, so the effects of a click are in place before the
     * next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back (or Skip) asks; its negative answer ends the intro with the flag stored. */
    static AlertDialog back(Activity activity) {
        activity.onBackPressed();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void writePickSend(Class<? extends Activity> screen, int send, int skip, Class<?> success) throws Exception {
        ApiServer server = Accounts.server();
        server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        // The second account is logged in once before the switch. The session ends as the sender,
        // so the friend request and the later send come from that account.
        Accounts.login(server, server.createUser("Bob", "Ray", "bob@example.com", null, "secret1"));
        Accounts.login(server, server.findUser("ann@example.com"));
        Accounts.<User>call(cb -> Friends.get().addFriend(null, "bob@example.com", null, cb));

        // nothing written: Skip asks, and "don't send" ends the intro
        Activity skipped = Robolectric.buildActivity(screen).setup().get();
        skipped.findViewById(skip).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(skipped.isFinishing());
        assertTrue(App.getPreferences().getBoolean("hasPerformedComposeReverse", false));
        // The flag is removed so that the check after sending shows it was set by the send, not
        // left over from the skip.
        App.getPreferences().edit().remove("hasPerformedComposeReverse").commit();

        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.message_text)).setText("Hello from Ann");
        // a message written: back asks before discarding it, and "keep typing" stays
        dialog = back(activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(send).performClick();
        idle();
        ListView list = activity.findViewById(android.R.id.list);
        // The picker lists exactly one entry, the one friend, which is clicked at position 0.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(activity.findViewById(R.id.compose_footer).isShown());
        // This button id is fixed in both screens, unlike the send button passed in, which opens
        // the picker.
        activity.findViewById(R.id.send).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(success.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(App.getPreferences().getBoolean("hasPerformedComposeReverse", false));
        // The activity finishes before the upload completes, so the test polls the server until
        // the message exists.
        Accounts.await(() -> !server.messages.isEmpty());

        Accounts.login(server, server.findUser("bob@example.com"));
        // The recipient's first thread must hold the new message as its next unread one, which is
        // decrypted back to the typed text.
        ThreadMessage received = ThreadSender.INSTANCE.getThreads().get(0).getNextUnreadMessage();
        assertEquals("Hello from Ann", Crypto.decryptTextContent(received));
    }

    @Test
    public void writePickSendThenSuccess() throws Exception {
        writePickSend(ComposeReverseActivity.class, R.id.send_btn, R.id.skip_btn, ComposeSuccessActivity.class);
    }

    @Test
    public void olderVersionWritesPicksSends() throws Exception {
        writePickSend(cm.confide.android.ComposeReverseActivity.class, R.id.compose_send, R.id.skip_button,
                cm.confide.android.ComposeSuccessActivity.class);
    }
}
