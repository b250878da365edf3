/*
 * Checks the compose screen from end to end against ApiServer. The helpers build a compose Intent
 * with an optional recipient list, start it and drain the main looper, sign in Ann with Bob
 * registered, send and wait for the server to store a message, and sign Bob in to decrypt what he
 * got. The order of sign-ins is shared state the tests rely on. annAndBob leaves Ann signed in as
 * the sender, and bobReads switches the session to Bob, so it only comes after sending. The tests
 * cover encrypted sends to a user, a group, or both; the Plus intro sequence; share and mailto
 * intents; contact picking; when send is enabled; quick reply; and the confirmation on closing.
 */
package cm.confide.android.activities.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.BillingManager;
import app.core.Events;
import app.core.Friends;
import app.core.ThreadSender;

import cm.confide.android.AnnotateDocumentActivityTest;
import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.activities.intro.PlusIntroActivity;
import cm.confide.android.api.Accounts;
import cm.confide.android.model.Attachment;
import cm.confide.android.model.Contact;
import cm.confide.android.model.Group;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.User;
import cm.confide.android.model.UserOrGroup;
import cm.confide.android.util.Crypto;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Compose on the stand-in: recipients, text, send encrypted, share intents, quick reply, close. */
@RunWith(RobolectricTestRunner.class)
public class ComposeActivityTest {
    /**
     * Runs every task queued on the main looper. Callers use it after clicks and starts so that
     * posted work has finished before they assert.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With no recipients the extra is left out altogether, so the screen opens with none, as the
     * picker and send-disabled tests need.
     */
    static Intent compose(UserOrGroup... recipients) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposeActivity.class);
        if (recipients.length > 0) intent.putExtra("RECIPIENTS_EXTRA", new ArrayList<>(Arrays.asList(recipients)));
        return intent;
    }

    static ComposeActivity start(Intent intent) {
        // Idles after setup so that work posted during creation, such as loading recipients, is
        // done before the test uses the screen.
        ComposeActivity activity = Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Ann signed in; Bob known to the server with a key of his own. */
    static User annAndBob(ApiServer server) throws Exception {
        // Bob logs in first so that he has a key on the server. Ann logs in last, so she is the
        // signed-in sender when the helper returns.
        server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        User bob = Accounts.login(server, server.createUser("Bob", "Ray", "bob@example.com", null, "secret1"));
        Accounts.login(server, server.findUser("ann@example.com"));
        return bob;
    }

    /** Bob signs in and decrypts the newest message he got. */
    static String bobReads(ApiServer server) throws Exception {
        Accounts.login(server, server.findUser("bob@example.com"));
        // Takes the first thread in Bob's list and its next unread message, then decrypts that
        // message's text.
        ThreadMessage received = ThreadSender.INSTANCE.getThreads().get(0).getNextUnreadMessage();
        return Crypto.decryptTextContent(received);
    }

    static void send(ComposeActivity activity, ApiServer server) throws Exception {
        // Asserting the button is enabled first means a click on a disabled button cannot pass
        // unnoticed.
        assertTrue(activity.mSendButton.isEnabled());
        activity.mSendButton.performClick();
        idle();
        // The upload runs asynchronously, so the helper waits until the server holds a message.
        // Only then does it expect the screen to have finished.
        Accounts.await(() -> !server.messages.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTextToOneUserReachesTheServerEncryptedAndTheRecipientOpensIt() throws Exception {
        ApiServer server = Accounts.server();
        User bob = annAndBob(server);
        ComposeActivity activity = start(compose(bob));
        activity.mMessageText.setText("Meet at noon");

        send(activity, server);

        // Checks that the stored ciphertext does not contain the plain word "noon", while Bob's
        // decryption gives back the full text.
        JsonObject stored = server.messages.values().iterator().next();
        assertFalse(stored.get("EncryptedTextContent").getAsString().contains("noon"));
        assertEquals("Meet at noon", bobReads(server));
    }

    @Test
    public void anUnpaidSenderGetsThePlusIntroAfterTwoSendsAndASubscriberNever() throws Exception {
        ApiServer server = Accounts.server();
        User bob = annAndBob(server);
        // Sign-ins start welcome screens; clearing them means getNextStartedActivity afterwards
        // sees only what compose starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the sign-ins' welcome screens
        // Sends three times in a row. The first send is followed by "Meet Plus", the second by the
        // follow-up title, and the third, marked by null, by no screen at all, which ends the
        // loop.
        for (String title : new String[] {"Meet Plus", "Still thinking about Plus?", null}) {
            ComposeActivity activity = start(compose(bob));
            activity.mMessageText.setText("Hi");
            send(activity, server);
            Intent shown = shadowOf(activity).getNextStartedActivity();
            if (title == null) {
                assertNull(shown);
                break;
            }
            assertEquals(PlusIntroActivity.class.getName(), shown.getComponent().getClassName());
            // Builds the intro from the exact Intent compose started, checks its title, and skips
            // so the next round sees the flag that skip leaves behind.
            PlusIntroActivity intro = Robolectric.buildActivity(PlusIntroActivity.class, shown).setup().get();
            assertEquals(title, ((TextView) intro.findViewById(R.id.title)).getText().toString());
            intro.findViewById(R.id.skip_button).performClick();
            assertTrue(intro.isFinishing());
        }

        // Removing both flags resets the sequence, so the null that follows shows the subscription
        // alone holds the intro back.
        App.getPreferences().edit().remove("hasPerformedPlusIntro").remove("hasPerformedPlusFollowupInterstitial").commit();
        // The yearly subscription is turned on for this single send only and turned off again
        // before the assertion.
        BillingProcessor.setSubscribedForTest(BillingManager.SKU_YEARLY, true);
        ComposeActivity activity = start(compose(bob));
        activity.mMessageText.setText("Hi");
        send(activity, server);
        BillingProcessor.setSubscribedForTest(BillingManager.SKU_YEARLY, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTextToAGroupAndAUserReachesTheServerWithTheGroup() throws Exception {
        ApiServer server = Accounts.server();
        User bob = annAndBob(server);
        Long ann = server.findUser("ann@example.com").userId;
        // The organization JSON holds group "91" with Ann and Bob as members. The local Group uses
        // the same id, so the server can expand it.
        server.organizations.add(JsonParser.parseString("{\"OrganizationId\":\"90\",\"Name\":\"Team\",\"Groups\":[{\"GroupId\":\"91\","
                + "\"Name\":\"Team\",\"MemberIds\":[" + ann + "," + bob.userId + "]}]}").getAsJsonObject());
        Group team = new Group();
        team.id = "91";
        team.name = "Team";
        ComposeActivity activity = start(compose(team, bob));
        activity.mMessageText.setText("Hello team");

        send(activity, server);

        // The thread the server stored lists "91" as its first group id.
        assertEquals("91", server.threads.values().iterator().next().getAsJsonArray("GroupIds").get(0).getAsString());
        assertEquals("Hello team", bobReads(server));
    }

    @Test
    public void aTextToAGroupAloneReachesItsMembers() throws Exception {
        ApiServer server = Accounts.server();
        User bob = annAndBob(server);
        Long ann = server.findUser("ann@example.com").userId;
        server.organizations.add(JsonParser.parseString("{\"OrganizationId\":\"90\",\"Name\":\"Team\",\"Groups\":[{\"GroupId\":\"91\","
                + "\"Name\":\"Team\",\"MemberIds\":[" + ann + "," + bob.userId + "]}]}").getAsJsonObject());
        Group team = new Group();
        team.id = "91";
        team.name = "Team";
        ComposeActivity activity = start(compose(team));
        activity.mMessageText.setText("Hello all");

        send(activity, server);

        // A send to the group alone is stored with exactly one ConversationKeys entry, and Bob can
        // still read it.
        assertEquals(1, server.messages.values().iterator().next().getAsJsonObject("ConversationKeys").size());
        assertEquals("Hello all", bobReads(server));
    }

    @Test
    public void aSharedTextFillsTheBodyAndTheContactPickerAsksForRecipientsAndASharedPictureIsAttached() throws Exception {
        annAndBob(Accounts.server());
        // A plain-text share arrives with no recipients, so the body is filled but the contact
        // picker replaces the compose layout and send stays off.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ComposeActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        ComposeActivity activity = start(share);

        assertEquals("Look at this", activity.mMessageText.getText().toString());
        assertNotNull(activity.contactPickerFragment);
        assertEquals(View.GONE, activity.mComposeLayout.getVisibility());
        assertFalse(activity.mSendButton.isEnabled());

        // Another app's share of a file finds compose for every type it takes.
        for (String type : new String[] {"image/png", "video/mp4", "application/pdf"}) {
            // Asks the package manager which activities accept ACTION_SEND for each type; compose
            // has to be the first match for png, mp4 and pdf.
            List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(new Intent(Intent.ACTION_SEND).setType(type), 0);
            assertEquals(type, ComposeActivity.class.getName(), targets.get(0).activityInfo.name);
        }
        Intent picture = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ComposeActivity.class)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, AnnotateDocumentActivityTest.picture(60, 80));
        assertEquals(Attachment.Type.PHOTO, start(picture).attachment.type);
    }

    @Test
    public void aMailtoLinkAddsTheAddressAsFriendAndRecipientWithTheBody() throws Exception {
        ApiServer server = Accounts.server();
        annAndBob(server);
        // The mailto body "Hi%20Bob" is decoded to "Hi Bob". The address is looked up on the
        // server, so the recipient appears asynchronously and the test waits for it.
        Intent mailto = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:bob@example.com?body=Hi%20Bob"))
                .setClass(RuntimeEnvironment.getApplication(), ComposeActivity.class);
        ComposeActivity activity = start(mailto);
        Accounts.await(() -> activity.getRecipients().size() == 1);

        User bob = (User) activity.getRecipients().get(0);
        assertEquals("bob@example.com", bob.email);
        assertTrue(Friends.get().isFriend(bob));
        assertEquals("Hi Bob", activity.mMessageText.getText().toString());
        assertTrue(activity.mSendButton.isEnabled());
    }

    @Test
    public void aPickedContactBecomesAFriendAndARecipientAndAnUnknownOneIsExplained() throws Exception {
        ApiServer server = Accounts.server();
        annAndBob(server);
        ComposeActivity activity = start(compose());
        // Cy's phone number matches a server user created after the screen started, so the picked
        // contact is resolved to that user and made a friend.
        Contact cy = Contact.fromLookup("cy-key");
        cy.name = "Cy Day";
        cy.phones.add("+15550100");
        server.createUser("Cy", "Day", null, "+15550100", "secret1");

        Events.bus.post(new Events.ContactPicked(cy));
        Accounts.await(() -> activity.getRecipients().size() == 1);
        assertEquals("Cy Day", ((User) activity.getRecipients().get(0)).getDisplayName());
        assertEquals(View.VISIBLE, activity.mComposeLayout.getVisibility());

        // An email the server does not know opens an alert dialog, and the recipient count stays
        // at 1.
        Events.bus.post(new Events.ContactPicked(Contact.fromEmail("nobody@example.com")));
        Accounts.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, activity.getRecipients().size());
    }

    @Test
    public void sendStaysDisabledWithoutRecipientOrWithABlankMessage() throws Exception {
        User bob = annAndBob(Accounts.server());
        ComposeActivity alone = start(compose());
        alone.mMessageText.setText("Hello");
        assertFalse(alone.mSendButton.isEnabled());

        ComposeActivity blank = start(compose(bob));
        // Text made only of spaces counts as blank, so send stays disabled until real text is
        // entered.
        blank.mMessageText.setText("   ");
        assertFalse(blank.mSendButton.isEnabled());
        blank.mMessageText.setText("Hello");
        assertTrue(blank.mSendButton.isEnabled());
    }

    @Test
    public void aQuickReplySendsItsText() throws Exception {
        ApiServer server = Accounts.server();
        User bob = annAndBob(server);
        // The quick-reply extra makes the row of reply buttons visible.
        ComposeActivity activity = start(compose(bob).putExtra("SHOW_QUICK_REPLY_EXTRA", true));
        assertEquals(View.VISIBLE, activity.quickReplyButtons.getVisibility());

        ((ViewGroup) activity.quickReplyButtons).getChildAt(1).performClick();
        idle();
        Accounts.await(() -> !server.messages.isEmpty());

        assertTrue(activity.isFinishing());
        assertEquals("Thanks!", bobReads(server));
    }

    @Test
    public void closingWithTextAsksFirstAndWithoutClosesAtOnce() throws Exception {
        User bob = annAndBob(Accounts.server());
        ComposeActivity activity = start(compose(bob));
        activity.mMessageText.setText("Draft");
        // Pressing back with a draft shows a dialog instead of finishing. Its negative button
        // closes the screen once the looper has idled.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        ComposeActivity empty = start(compose(bob));
        // With an empty draft, back finishes at once with no dialog.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}
