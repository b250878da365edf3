/*
 * Shows one unread message of a thread. On a fresh start it looks up the thread from the intent
 * extra and takes its next unread message. It then decrypts the text and any attachment and adds a
 * ViewMessageFragment holding them. The thread and message sit in static fields, and the listener
 * and subscriber classes reach them, along with the fragment and the closing flag, through the
 * static accessors that take the activity. onResume rewires the reply and next buttons and may
 * warn after a long pause. The callback overrides mark the message read at most once and refresh
 * the buttons on every state change.
 */
package cm.confide.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cm.confide.android.db.DatabaseKey;
import cm.confide.android.model.Thread;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.ThreadParticipant;
import cm.confide.android.util.Crypto;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.ActionBar;
import app.core.BaseActivity;
import o.CloseMessageListener;
import o.DecryptFailureActionListener;
import o.DecryptFailureDismissListener;
import androidx.appcompat.app.AlertDialog;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import app.core.Events;
import app.core.ThreadSender;
import o.NextClickListener;
import o.PauseWarningRunnable;
import o.ReplyClickListener;
import o.SenderPredicate;
import o.ViewMessageSubscriber;

public class ViewMessageActivity extends BaseActivity
        implements ViewMessageFragment.Callbacks
{
    /**
     * Set in onCreate, either newly created or found by tag after a restore. onResume,
     * dispatchTouchEvent and handleClose use it without a null check.
     */
    private ViewMessageFragment fragment;
    /**
     * Kept across recreation through the instance-state bundle, so the expiry and the server read
     * call in markMessageRead happen at most once for this screen.
     */
    private boolean markedRead;
    /**
     * Stays null until the first onPause. onResume compares it with the current time.
     */
    private Date pausedAt;
    /**
     * Set when a close begins so that handleClose ignores further back or home presses.
     * markClosing and isClosing let the listener classes set and read it.
     */
    private boolean closing;

    /**
     * A signed-in user whose userId is in this set gets no FLAG_SECURE. Everyone else does.
     */
    private ImmutableSet<Long> exemptUserIds = new ImmutableSet.Builder<Long>()
            .add(2L, 3L, 6L, 7L, 19L)
            .build();

    // Thread and message being viewed, shared through the static getters
    private static ThreadMessage currentMessage;
    /**
     * Static, so it outlives activity recreation inside one process. It is assigned only by a
     * fresh onCreate that passes every check.
     */
    private static Thread currentThread;

    /**
     * These static accessors take the activity so that classes outside it can read or change its
     * private state.
     */
    public static ViewMessageFragment getFragment(ViewMessageActivity activity)
    {
        return activity.fragment;
    }

    public static boolean markClosing(ViewMessageActivity activity)
    {
        activity.closing = true;
        return true;
    }

    public static boolean isClosing(ViewMessageActivity activity)
    {
        return activity.closing;
    }

    public static void refreshButtonsFor(ViewMessageActivity activity)
    {
        activity.refreshButtons();
    }

    public static Thread getThread()
    {
        return currentThread;
    }

    public static ThreadMessage getMessage()
    {
        return currentMessage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        App app = App.getInstance();
        // The window is secured when there is no app instance, no current user, or a user id
        // outside the set. For example, user id 19 gives false and id 20 gives true.
        boolean secureWindow = (App.instance == null ? null : app.currentUser) == null
            || !exemptUserIds.contains((App.instance == null ? null : App.getInstance().currentUser).userId);
        if (secureWindow)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        // Each failed lookup finishes and returns before the statics are assigned, so they keep
        // whatever message was shown before.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            String threadId = intent.getStringExtra("THREAD_ID_EXTRA");

            Thread thread = ThreadSender.INSTANCE.findThread(threadId);
            if (thread == null) {
                finish(); return;
            }

            ThreadMessage message = thread.getNextUnreadMessage();
            if (message == null) {
                finish(); return;
            }

            // Even a found unread message is dropped if ThreadSender refuses to open it.
            if (!ThreadSender.INSTANCE.canOpen(message)) {
                finish(); return;
            }

            currentThread = thread;
            currentMessage = message;
        }

        // If we are beginning from a fresh state, try to decrypt and setup the fragment
        if (savedInstanceState == null)
        {
            // Decrypt the message's text content
            String text = Crypto.decryptTextContent(currentMessage);

            // Show a decryption error if text content couldn't be decrypted
            boolean showDecryptWarning = text == null && currentMessage.getHasTextContent();

            // Show a decryption error if attachment content couldn't be decrypted
            byte[] attachment = null;
            // The encrypted bytes come from the store's attachments map by id. A null result from
            // decryptWithMessageKeys raises the same warning as failed text.
            if (currentMessage.getAttachmentId() != null) {
                ThreadSender store = ThreadSender.INSTANCE;
                String attachmentId = currentMessage.getAttachmentId();
                byte[] encrypted = store.attachments.get(attachmentId);
                attachment = Crypto.decryptWithMessageKeys(encrypted, currentMessage);
                if (attachment == null) {
                    showDecryptWarning = true;
                }
            }

            // The dialog is shown on top, but the fragment below is still built, with empty text
            // or a null attachment for the parts that failed.
            if (showDecryptWarning)
            {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.view_message_decrypt_failure_title)
                        .setMessage(R.string.view_message_decrypt_failure_message)
                        .setPositiveButton(R.string.view_message_decrypt_failure_action, new DecryptFailureActionListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                        .setOnDismissListener(new DecryptFailureDismissListener(this));
            }

            // This stays null for one-to-one threads and when no participant satisfies
            // SenderPredicate. Iterators.find returns its null default in that case.
            String senderName = null;
            if (currentThread.isGroup()) {
                Iterable<? extends ThreadParticipant> participants = currentThread.getParticipants();
                SenderPredicate isSender = new SenderPredicate(this);

                final ThreadParticipant sender = Iterators.find(participants.iterator(), isSender, null);
                if (sender != null) {
                    senderName = sender.getDisplayName();
                }
            }

            String subject = currentMessage.getSubject();
            // Undecryptable or absent text becomes an empty string. The attachment may be null.
            fragment = ViewMessageFragment.newInstance(text != null ? text : "", attachment, senderName, subject);
            // The tag lets onCreate find this same fragment after a restore, in the else branch.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, "VIEW_MESSAGE_FRAGMENT_TAG")
                    .commit();

            // Show the wand tutorial, a limited number of times, if the message has text
            boolean hasTextContent = text != null && text.length() != 0;
            if (hasTextContent) {
                final SharedPreferences prefs = App.getPreferences();
                // The counter is saved before the flag is set. Counts 0 and 1 show the tutorial
                // and become 1 and 2; at 2 it is never shown again.
                final int count = prefs.getInt("wandTutorialCount", 0);
                if (count < 2) {
                    prefs.edit().putInt("wandTutorialCount", count + 1).apply();
                    fragment.showWandTutorial = true;
                }
            }
        }
        else
        {
            fragment = (ViewMessageFragment) getSupportFragmentManager().findFragmentByTag("VIEW_MESSAGE_FRAGMENT_TAG");
            // This reads the value written in onSaveInstanceState under the same key.
            markedRead = savedInstanceState.getBoolean("MARKED_MESSAGE_READ_STATE");
            // A restart after the process was killed has lost the static thread and message.
            if (currentMessage == null) finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("MARKED_MESSAGE_READ_STATE", markedRead);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        pausedAt = new Date();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Fresh listeners built with this activity are attached on every resume.
        fragment.mButtonReply.setOnClickListener(new ReplyClickListener(this));
        fragment.mButtonNext.setOnClickListener(new NextClickListener(this));

        refreshButtons();

        // Let the fragment know we've resumed
        fragment.onHostResumed();

        // If we haven't been paused, we don't care
        if (pausedAt == null) return;

        // Determine the amount of time we've been paused
        long minutesPaused = TimeUnit.MINUTES.convert(new Date().getTime() - pausedAt.getTime(),
                TimeUnit.MILLISECONDS);

        // Warn the user if the message was wiped and we've been paused for at least a minute,
        // or if there is unread content and we've been paused for at least ten minutes.
        boolean shouldWarn;
        // minutesPaused is truncated toward zero. A wiped message paused for 61 s gives 1 and a
        // warning. Unread content paused for 9 min 59 s gives 9 and no warning, and 10 min gives a
        // warning. With nothing unread and no wipe, there is no warning at any length.
        if (fragment.isWiped() && minutesPaused >= 1L) {
            shouldWarn = true;
        } else if (!((fragment.messageText != null && !fragment.unreadSegments.isEmpty()) || fragment.imageUnread)) {
            shouldWarn = false;
        } else if (minutesPaused < 10) {
            shouldWarn = false;
        } else {
            shouldWarn = true;
        }

        // Show a warning message if necessary
        if (shouldWarn) {
            // new Handler() uses the main looper, since onResume runs there. The warning runnable
            // fires 500 ms later.
            new Handler().postDelayed(new PauseWarningRunnable(this), 500L);
        }
    }

    @Override
    public final Events.Subscriber getEventSubscriber()
    {
        // A new subscriber wrapping this activity is built on each call.
        return new ViewMessageSubscriber(this);
    }

    /**
     * True while the text has unread segments or the image is still unread. A null fragment gives
     * false.
     */
    private boolean hasFragmentContent()
    {
        return fragment != null
                && ((fragment.messageText != null && !fragment.unreadSegments.isEmpty()) || fragment.imageUnread);
    }

    /**
     * Reply is visible only while content remains and the thread allows replies. Next is visible
     * only while content remains and some other unread message exists. Each button is skipped when
     * its field is null.
     */
    private void refreshButtons()
    {
        boolean hasContent = hasFragmentContent();
        boolean canReply = currentThread != null && currentThread.canReply();

        boolean enabled = hasContent && canReply;
        if (fragment.mButtonReply != null) {
            fragment.mButtonReply.setVisibility(enabled? View.VISIBLE: View.GONE);
        }

        if (fragment.mButtonNext != null)
        {
            // HashSet.remove relies on ThreadMessage's equals and hashCode. If the thread's only
            // unread message is the current one, the set ends empty and Next is hidden.
            Set<ThreadMessage> messages = new HashSet<>();

            if (currentThread != null && currentMessage != null) {
                messages.addAll(currentThread.getUnreadMessages());
                messages.remove(currentMessage);
            }

            if (messages.isEmpty()) {
                fragment.mButtonNext.setVisibility(View.GONE);
            } else {
                fragment.mButtonNext.setVisibility(hasContent ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home item takes the same close path as the back key.
            case android.R.id.home:
                handleClose();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // The fragment sees every touch first. Normal dispatch runs only when the fragment does
        // not consume the event.
        return fragment.handleTouch(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed()
    {
        handleClose();
    }

    /**
     * Nothing unread finishes the activity, and a wiped message closes through the fragment.
     * Otherwise a confirmation appears: its positive button only dismisses, and its negative
     * button runs CloseMessageListener. The dialog path does not set closing, so another back
     * press shows the dialog again.
     */
    private void handleClose()
    {
        // Bail as there's already a close action in progress
        if (closing) return;

        // If nothing is left to read, just close the activity
        if (!((fragment.messageText != null && !fragment.unreadSegments.isEmpty()) || fragment.imageUnread)) {
            // The flag is set before finish so that later presses arriving during teardown return
            // at once.
            closing = true;
            finish();
            return;
        }

        // If the message is wiped, just close the message
        if (fragment.isWiped()) {
            closing = true;
            // This lets the fragment close the wiped message itself instead of finishing the
            // activity directly.
            fragment.close(true, null);
            return;
        }

        // Display a dialog confirming the close action
        new AlertDialog.Builder(this)
                .setTitle(R.string.view_message_close_warning_title)
                .setMessage(R.string.view_message_close_warning_message)
                .setPositiveButton(R.string.view_message_action_read_message, null)
                .setNegativeButton(R.string.view_message_action_close_message, new CloseMessageListener(this))
                .show()
                .setCanceledOnTouchOutside(true);
    }

    @Override
    public final void onStateChanged()
    {
        refreshButtons();
    }

    @Override
    public final void markMessageRead()
    {
        // The null checks throw before any state changes. markedRead is set only after every step,
        // so a failure partway leaves it false and a later call repeats the whole sequence.
        if (!markedRead)
        {
            ThreadSender manager = ThreadSender.INSTANCE;
            ThreadMessage message = currentMessage;
            if (message == null) {
                throw new NullPointerException();
            }
            if (message.getMessageId() == null) {
                throw new NullPointerException();
            }
            if (message.getThread() == null) {
                throw new NullPointerException();
            }
            manager.expiredMessageIds.add(message.getMessageId());
            // The whole expired-id set is written to the database each time, not just the new id.
            App.getDatabase().put(DatabaseKey.EXPIRED_MESSAGE_IDS, manager.expiredMessageIds);
            manager.refreshThread(message.getThread());
            manager.saveThread(message.getThread());
            manager.discardMessage(message);
            Events.bus.post(new Events.ThreadsUpdated());
            App.getApi().readMessage(message.getMessageId());
            markedRead = true;
        }

        refreshButtons();
    }
}
