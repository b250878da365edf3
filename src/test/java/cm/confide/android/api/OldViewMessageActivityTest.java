/*
 * Robolectric tests of ViewMessageActivity with the old message screen. Messages are sent and
 * received through the server as signed-in users, then the screen is opened by thread id. The
 * tests cover decrypting and reading by touch, marking read through RetryForeverTaskService,
 * replying, closing when the static message state is gone after a restore, and the dialog shown
 * when the message has no key for this device. open and touch hold the shared steps: building the
 * screen, and pressing on the message text.
 */
package cm.confide.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import app.core.ThreadSender;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.ViewMessageActivity;
import cm.confide.android.ViewMessageFragment;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.User;
import cm.confide.android.util.Crypto;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** The old message screen: opened from the thread id, decrypted, read by touch, marked read, replied to. */
@RunWith(RobolectricTestRunner.class)
public class OldViewMessageActivityTest {
    private static ViewMessageActivity open(String threadId) {
        Intent intent = new Intent(App.instance, ViewMessageActivity.class).putExtra("THREAD_ID_EXTRA", threadId);
        ViewMessageActivity activity = Robolectric.buildActivity(ViewMessageActivity.class, intent).setup().get();
        // Running the main looper lets the activity finish loading the thread before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void touch(ViewMessageActivity activity, TextView text, int action) {
        int[] at = new int[2];
        // The event is placed in window coordinates, 2 px inside the text view's top-left corner,
        // so it lands on the text.
        text.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same, and the meta state is 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 2, at[1] + 2, 0));
    }

    @Test
    public void bReadsAsMessageDecryptedItIsMarkedReadAndTheReplyReachesA() throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        User b = ThreadSenderTest.login(server, bob);
        User a = ThreadSenderTest.login(server, ann);
        ThreadMessage sent = ThreadSenderTest.send(a, b, "Meet at noon");
        // Signing in as Bob again makes him the current user, whose unread message the screen
        // shows.
        ThreadSenderTest.login(server, bob);

        ViewMessageActivity activity = open(sent.getThreadId());
        ViewMessageFragment fragment = ViewMessageActivity.getFragment(activity);
        assertEquals("Meet at noon", fragment.messageText);
        // No dialog means decryption succeeded.
        assertEquals(null, ShadowDialog.getLatestDialog());

        touch(activity, fragment.mTextView, MotionEvent.ACTION_DOWN);
        assertEquals(2, fragment.unreadSegments.size());
        touch(activity, fragment.mTextView, MotionEvent.ACTION_UP);
        // Releasing the touch marks the message read, removing it from the thread's unread list.
        assertFalse(ThreadSender.INSTANCE.findThread(sent.getThreadId()).getUnreadMessages().contains(ViewMessageActivity.getMessage()));
        Intent service;
        // The loop skips services started for other reasons until it reaches the
        // RetryForeverTaskService that carries the read receipt.
        while (!(service = shadowOf(App.instance).getNextStartedService()).getComponent().getClassName().endsWith("RetryForeverTaskService")) {
        }
        // Robolectric records started services without running them, so the service is built and
        // started by hand with start id 1.
        Robolectric.buildService(RetryForeverTaskService.class, service).create().startCommand(0, 1);
        // The server's request log shows that the read receipt was posted.
        Net.await(() -> server.requests.contains("POST /messages/" + sent.getMessageId() + "/read"));

        fragment.mButtonReply.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals("cm.confide.android.activities.messaging.ComposeActivity", compose.getComponent().getClassName());
        assertEquals(sent.getThreadId(), compose.getStringExtra("THREAD_ID_EXTRA"));
        // Reply opens ComposeActivity on the same thread and closes this screen.
        assertTrue(activity.isFinishing());

        // what compose sends for the reply
        ThreadSenderTest.send(b, a, "Noon it is");
        ThreadSenderTest.login(server, ann);
        ThreadMessage reply = ThreadSender.INSTANCE.findThread(sent.getThreadId()).getNextUnreadMessage();
        // Ann decrypts Bob's reply in the same thread.
        assertEquals("Noon it is", Crypto.decryptTextContent(reply));
    }

    @Test
    public void aScreenRestoredInANewProcessClosesForItsMessageIsGone() throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        User b = ThreadSenderTest.login(server, bob);
        ThreadMessage sent = ThreadSenderTest.send(ThreadSenderTest.login(server, ann), b, "Meet at noon");
        ThreadSenderTest.login(server, bob);
        ActivityController<ViewMessageActivity> controller = Robolectric.buildActivity(ViewMessageActivity.class,
                new Intent(App.instance, ViewMessageActivity.class).putExtra("THREAD_ID_EXTRA", sent.getThreadId())).setup();
        Bundle state = new Bundle();
        // The saved Bundle is all that survives after the activity is torn down.
        controller.saveInstanceState(state).pause().stop().destroy();
        // Nulling the static currentThread and currentMessage makes the restore look like a new
        // process, where static fields start empty.
        for (String name : new String[]{"currentThread", "currentMessage"}) {
            Field field = ViewMessageActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }

        // The activity is rebuilt from the same intent and the saved state.
        controller = Robolectric.buildActivity(ViewMessageActivity.class, controller.get().getIntent()).setup(state);
        shadowOf(Looper.getMainLooper()).idle();
        // With its message gone, the restored screen closes itself.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aMessageNotEncryptedForThisDeviceShowsTheDecryptFailureDialog() throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        User b = ThreadSenderTest.login(server, bob);
        User a = ThreadSenderTest.login(server, ann);
        ThreadMessage sent = ThreadSenderTest.send(a, b, "Meet at noon");
        JsonObject otherDevice = new JsonObject();
        otherDevice.addProperty("AnotherKey", "AAAA");
        // JsonObject.add replaces the stored message's ConversationKeys with one entry for a
        // different key, leaving none that Bob's device can open.
        server.messages.get(sent.getMessageId()).add("ConversationKeys", otherDevice);
        ThreadSenderTest.login(server, bob);

        ViewMessageActivity activity = open(sent.getThreadId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the decrypt-failure message string.
        assertEquals(activity.getString(R.string.view_message_decrypt_failure_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the failure dialog closes the screen.
        assertTrue(activity.isFinishing());
    }
}
