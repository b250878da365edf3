/*
 * Robolectric tests of what ComposeActivity offers beyond writing: a nickname that needs a Plus
 * subscription, the context bar, the warning when a friend's safety code changes, and blocking
 * from a conversation. conversationWith gives each test an existing thread by sending one message
 * first, and latestDialog returns the dialog the activity just opened. The yearly subscription
 * flag is static billing state, so dropPurchase clears it after every test. The other helpers come
 * from ComposeActivityTest, and annAndBob is called before conversationWith so that a current user
 * exists.
 */
package cm.confide.android.activities.messaging;

import static cm.confide.android.activities.messaging.ComposeActivityTest.annAndBob;
import static cm.confide.android.activities.messaging.ComposeActivityTest.compose;
import static cm.confide.android.activities.messaging.ComposeActivityTest.idle;
import static cm.confide.android.activities.messaging.ComposeActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.BillingManager;
import app.core.Friends;
import app.core.ThreadSender;

import cm.confide.android.R;
import cm.confide.android.activities.UserKeysActivity;
import cm.confide.android.activities.settings.SubscriptionActivity;
import cm.confide.android.api.Accounts;
import cm.confide.android.api.Api;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.Group;
import cm.confide.android.model.Thread;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.User;
import cm.confide.android.views.contextdrawer.ContextSheetDialogFragment;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Compose's extras: nicknames (Plus), safety codes, blocking. */
@RunWith(RobolectricTestRunner.class)
public class ComposeExtrasTest {
    @After
    public void dropPurchase() {
        // Clearing the flag stops the test that grants Plus from making later tests start as
        // subscribers.
        BillingProcessor.setSubscribedForTest(BillingManager.SKU_YEARLY, false);
    }

    /** Ann's conversation with Bob, after she wrote him once. */
    static Intent conversationWith(User bob) throws Exception {
        // This is whoever annAndBob signed in, who becomes the sender of the first message.
        User ann = cm.confide.android.App.getInstance().getCurrentUser();
        // The thread has both participants and no groups.
        Thread thread = ThreadSender.INSTANCE.findOrCreate(Arrays.asList(ann.toParticipant(), bob.toParticipant()),
                Collections.<Group>emptyList());
        // Accounts.call blocks until the server answers and fails the test with an AssertionError
        // on a failed send. The thread id used below is only known once the message has been sent.
        ThreadMessage sent = Accounts.call(cb -> ThreadSender.INSTANCE.send(null, thread, new ThreadMessage("Hi"), null, cb));
        // The thread id extra makes compose open the existing conversation instead of a new one.
        return compose().putExtra("THREAD_ID_EXTRA", sent.getThreadId());
    }

    static Dialog latestDialog() {
        // The dialog must still be showing, so a dialog that was already dismissed cannot pass as
        // the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void aNicknameIsPlusOnlyAndOnceSetTitlesTheConversation() throws Exception {
        User bob = annAndBob(Accounts.server());
        ComposeActivity activity = start(conversationWith(bob));
        // Before any nickname, the title is the friend's full name.
        assertEquals("Bob Ray", activity.getSupportActionBar().getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_nickname);
        // Without a subscription the nickname item opens SubscriptionActivity instead of the
        // dialog.
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The purchase is granted while the subscription screen is open, so the activity must
        // check it again on return.
        BillingProcessor.setSubscribedForTest(BillingManager.SKU_YEARLY, true);
        // The result code is 0 (RESULT_CANCELED) with no data, so the dialog appears because the
        // activity checks the subscription itself and not because of the result.
        shadowOf(activity).receiveResult(new Intent(activity, SubscriptionActivity.class), 0, null);
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The dialog's EditText is the first child of the AlertDialog's custom view container.
        EditText field = (EditText) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        field.setText("Bobby");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The nickname replaces the full name in the title.
        assertEquals("Bobby", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theContextBarOfAConversationOpensItsSheet() throws Exception {
        User bob = annAndBob(Accounts.server());
        ComposeActivity activity = start(conversationWith(bob));
        // The context bar is shown for a conversation that already has a thread.
        assertEquals(View.VISIBLE, activity.mConversationContextBar.getVisibility());

        activity.mConversationContextBar.performClick();
        idle();

        // The sheet is the first fragment in the activity's fragment manager.
        ContextSheetDialogFragment sheet = (ContextSheetDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        String text = ((TextView) sheet.requireView().findViewById(R.id.context_sheet_text)).getText().toString();
        // The sheet lists each participant's name on its own line.
        assertEquals("Ann Lee\nBob Ray", text);
    }

    @Test
    public void aNewInstallationShowsTheSafetyCodeWarningThatOpensTheCodeScreen() throws Exception {
        ApiServer server = Accounts.server();
        User bob = annAndBob(server);
        ComposeActivity activity = start(compose(bob));
        // The known installations are loaded first, so the new key below counts as a change and
        // not as the first list. No warning is shown at that point.
        Accounts.await(() -> Friends.get().installationsOf(bob) != null);
        idle();
        assertEquals(View.GONE, activity.mSafetyCodeChangedBar.getVisibility());

        // Bob signs in on another device: the server lists a second key.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "users/" + bob.userId + "/installations").openConnection();
        // The request carries the friend's own token, so the server files the key under his
        // account.
        connection.setRequestProperty("Authorization", "Bearer " + server.issueToken(server.findUser("bob@example.com")));
        connection.setRequestProperty("Public-Key", "a-key-of-bobs-new-phone");
        // Reading the response code sends the request, and 200 means the server accepted the key.
        assertEquals(200, connection.getResponseCode());
        // The refresh makes the app fetch the installations again and compare them with the ones
        // it stored.
        Friends.get().refreshInstallations(bob.userId);
        Accounts.await(() -> activity.mSafetyCodeChangedBar.getVisibility() == View.VISIBLE);

        assertEquals("The safety code has changed", activity.mSafetyCodeChangedBar.getText().toString());
        activity.mSafetyCodeChangedBar.performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent keys = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserKeysActivity.class.getName(), keys.getComponent().getClassName());

        UserKeysActivity screen = Robolectric.buildActivity(UserKeysActivity.class, keys).setup().get();
        // The code is computed asynchronously: twelve groups of five digits, separated by single
        // spaces.
        Accounts.await(() -> ((TextView) screen.findViewById(R.id.user_keys_code)).getText().toString().matches("(\\d{5} ){11}\\d{5}"));
        assertEquals("Bob Ray", ((TextView) screen.findViewById(R.id.user_keys_name)).getText().toString());
    }

    @Test
    public void blockingAFriendFromTheConversationMakesTheServerRefuseHisMessages() throws Exception {
        ApiServer server = Accounts.server();
        User bob = annAndBob(server);
        // Ann adds Bob as a friend before he is blocked from the menu.
        Accounts.<User>call(cb -> Friends.get().addFriend(null, "bob@example.com", null, cb));
        ComposeActivity activity = start(conversationWith(bob));

        shadowOf(activity).clickMenuItem(R.id.action_block);
        // The block action finishes the activity once it is done.
        Accounts.await(activity::isFinishing);

        // Signing in as Bob makes his messages come from his account.
        Accounts.login(server, server.findUser("bob@example.com"));
        Thread thread = ThreadSender.INSTANCE.getThreads().get(0);
        // The anonymous callback can only set an element of a final array, not a local variable.
        final ApiCallError[] refused = new ApiCallError[1];
        ThreadSender.INSTANCE.send(null, thread, new ThreadMessage("Hello?"), null, new cm.confide.android.api.ServerCallback<ThreadMessage>() {
            @Override
            public void onSuccess(ThreadMessage data) {
            }

            @Override
            public void onFailure(ApiCallError error) {
                // Only a failure is recorded, so a send the server accepts leaves this null and
                // the wait below fails.
                refused[0] = error;
            }
        });
        Accounts.await(() -> refused[0] != null);
        // The server answers 403 for a message to someone who blocked the sender.
        assertTrue(Api.responseHasStatusCode(refused[0], 403));
    }
}
