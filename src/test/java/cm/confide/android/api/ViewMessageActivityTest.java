/*
 * Robolectric tests that open ViewMessageActivity for a thread on a local ApiServer, drive it as a
 * user would, and then check both the screen and the requests the server logged. aSendsB builds
 * the fixture: two accounts, the messages, and B's session. open starts the screen through the
 * static controller, and openAndTouch reveals the text by pressing on it. Read marks are queued by
 * the app and reach the server only once a RetryForeverTaskService runs, so tests start that
 * service before checking server.requests. destroy runs after every test, and tests also call it
 * themselves before opening a second screen or switching user.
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
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.ThreadSender;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.activities.messaging.ViewMessageActivity;
import cm.confide.android.fragments.messaging.ViewMessageFragment;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.User;
import cm.confide.android.util.Crypto;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** The newer message screen, opened as the conversation list opens it: shown, read, replied to, closed. */
@RunWith(RobolectricTestRunner.class)
public class ViewMessageActivityTest {
    /**
     * Tests read its requests log and its messages map to see what the app actually sent.
     */
    private ApiServer server;
    private ApiServer.ServerUser ann;
    /**
     * Static so that the static helpers open and destroy share it; null means no screen is alive.
     */
    private static ActivityController<ViewMessageActivity> controller;

    /** A sends B the texts, one message each; B is signed in after. Answer: the last message sent. */
    private ThreadMessage aSendsB(String... texts) throws Exception {
        // Each fixture gets a fresh server, so size checks on messages count only this test's
        // messages.
        server = Net.server();
        ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");
        User b = ThreadSenderTest.login(server, bob);
        User a = ThreadSenderTest.login(server, ann);
        ThreadMessage sent = null;
        for (String text : texts) sent = ThreadSenderTest.send(a, b, text);
        // Only the first text is checked: a fixture starting with "other device" gives the server
        // copy of the last message a ConversationKeys object keyed under another name, which the
        // decrypt-failure test then opens.
        if (texts[0].startsWith("other device")) {
            JsonObject otherDevice = new JsonObject();
            otherDevice.addProperty("AnotherKey", "AAAA");
            server.messages.get(sent.getMessageId()).add("ConversationKeys", otherDevice);
        }
        // A logged in last to send, so B signs in again and the screens open as the recipient.
        ThreadSenderTest.login(server, bob);
        return sent;
    }

    /** Robolectric keeps a finished activity alive: destroyed here, its bus subscriber goes too. */
    @After
    public void destroy() {
        // The null check lets a test that already destroyed its screen pass through here again.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    private static ViewMessageActivity open(String threadId) {
        Intent intent = new Intent().setClassName(App.instance, "cm.confide.android.activities.messaging.ViewMessageActivity")
                .putExtra("THREAD_ID_EXTRA", threadId);
        controller = Robolectric.buildActivity(ViewMessageActivity.class, intent).setup();
        ViewMessageActivity activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        // The paused main looper runs nothing unprompted; idleFor advances its clock by 50 ms and
        // runs the tasks due by then, leaving later ones queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the message and rests a finger on the text's first line. */
    private static ViewMessageFragment openAndTouch(ViewMessageActivity activity) {
        ViewMessageFragment fragment = activity.messageFragment;
        fragment.mButtonOpen.performClick();
        idle();
        int[] at = new int[2];
        // Screen position of the text view's top-left corner; 2 px in from it lies on the first
        // line.
        fragment.mTextView.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, never UP, so the finger stays resting during the checks.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        idle();
        return fragment;
    }

    @Test
    public void bReadsAsMessageItIsMarkedReadOnTheServerAndBsQuickReplyReachesA() throws Exception {
        ThreadMessage sent = aSendsB("Meet at noon");
        ViewMessageActivity activity = open(sent.getThreadId());
        assertEquals(null, ShadowDialog.getLatestDialog());
        ViewMessageFragment fragment = openAndTouch(activity);
        assertEquals("Meet at noon", fragment.mTextView.getText().toString());
        // readMarked is only the screen's own flag; the server side is checked below.
        assertTrue(activity.readMarked);

        Intent service;
        // Drops started services in start order until it reaches the RetryForeverTaskService
        // intent; the empty loop body is on purpose.
        while (!(service = shadowOf(App.instance).getNextStartedService()).getComponent().getClassName().endsWith("RetryForeverTaskService")) {
        }
        // Replays that intent into a service instance, which sends the queued read call.
        Robolectric.buildService(RetryForeverTaskService.class, service).create().startCommand(0, 1);
        Net.await(() -> server.requests.contains("POST /messages/" + sent.getMessageId() + "/read"));

        assertEquals(TextView.VISIBLE, fragment.quickReplyButtons.getVisibility());
        fragment.quickReplyButtons.getChildAt(0).performClick();
        idle();
        // Two messages: the original and the reply sent by the first quick-reply button.
        Net.await(() -> server.messages.size() == 2);
        idle();
        assertTrue(activity.isFinishing());
        // Torn down before the session switches to A.
        destroy();

        ThreadSenderTest.login(server, ann);
        ThreadMessage reply = ThreadSender.INSTANCE.findThread(sent.getThreadId()).getNextUnreadMessage();
        // The reply A decrypts is the first quick-reply string itself.
        assertEquals(activity.getString(R.string.quick_reply_1), Crypto.decryptTextContent(reply));
    }

    /** The queued calls go to the server: the queue's service runs until the queue is empty. */
    private static void sendQueued() throws InterruptedException {
        Robolectric.buildService(RetryForeverTaskService.class).create().startCommand(0, 1);
        Net.await(() -> App.getQueue().size() == 0);
    }

    @Test
    public void nextMarksOnlyTheShownMessageReadAndOpensTheOtherUnreadOneUntilNoneIsLeft() throws Exception {
        ThreadMessage second = aSendsB("Meet at noon", "Bring the map");
        // Taken before any screen opens: the unread message other than the last one sent.
        ThreadMessage first = ThreadSender.INSTANCE.findThread(second.getThreadId()).getNextUnreadMessage();
        ViewMessageActivity activity = open(second.getThreadId());
        ViewMessageFragment fragment = openAndTouch(activity);
        // The screen shows the last message sent first.
        assertEquals("Bring the map", fragment.mTextView.getText().toString());
        assertEquals(View.VISIBLE, fragment.mConversationContextBar.getVisibility());
        assertEquals(activity.getString(R.string.conversation_context_bar), fragment.mConversationContextBar.getText().toString());

        assertEquals(View.VISIBLE, fragment.mButtonNext.getVisibility());
        fragment.mButtonNext.performClick();
        idle();
        // Next closes this screen rather than swapping the message in place.
        assertTrue(activity.isFinishing());
        sendQueued();
        assertTrue(server.requests.contains("POST /messages/" + second.getMessageId() + "/read"));
        // The other message stays unread on the server until its own screen shows it.
        assertFalse(server.requests.contains("POST /messages/" + first.getMessageId() + "/read"));

        // Robolectric records started activities without launching them, so the intent Next sent
        // is built by hand.
        Intent next = shadowOf(activity).getNextStartedActivity();
        destroy();
        controller = Robolectric.buildActivity(ViewMessageActivity.class, next).setup();
        activity = controller.get();
        idle();
        assertFalse(activity.isFinishing());
        fragment = openAndTouch(activity);
        assertEquals("Meet at noon", fragment.mTextView.getText().toString());
        // With no other unread message left, Next is hidden.
        assertEquals(View.GONE, fragment.mButtonNext.getVisibility());
        sendQueued();
        assertTrue(server.requests.contains("POST /messages/" + first.getMessageId() + "/read"));
    }

    @Test
    public void aScreenRestoredInANewProcessClosesForItsMessageIsGone() throws Exception {
        ThreadMessage sent = aSendsB("Meet at noon");
        ViewMessageActivity activity = open(sent.getThreadId());
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        destroy();
        // A new process starts with these statics null; clearing them makes the restore look like
        // one.
        ViewMessageActivity.currentThread = null;
        ViewMessageActivity.currentMessage = null;

        controller = Robolectric.buildActivity(ViewMessageActivity.class, activity.getIntent()).setup(state);
        idle();
        // Without its message, the restored screen finishes on its own.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aMessageNotEncryptedForThisDeviceShowsTheDecryptFailureDialogAndClosesWithIt() throws Exception {
        ThreadMessage sent = aSendsB("other device only");
        ViewMessageActivity activity = open(sent.getThreadId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.view_message_decrypt_failure_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the dialog alone closes the screen.
        dialog.dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingAnOpenedMessageWithLinesUnreadAsksFirstThenClosesIt() throws Exception {
        ThreadMessage sent = aSendsB("Meet at noon\nBring the map");
        ViewMessageActivity activity = open(sent.getThreadId());
        ViewMessageFragment fragment = openAndTouch(activity);
        // One touch on the first line reveals exactly that line of the two.
        assertEquals(1, fragment.revealedLines.size());

        activity.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.view_message_close_warning_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Back with a line still hidden asks first and keeps the screen open.
        assertFalse(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The message counts as read once closed, even though its second line never showed.
        assertTrue(ThreadSender.INSTANCE.findThread(sent.getThreadId()).getUnreadMessages().isEmpty());
    }
}
