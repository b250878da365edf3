/*
 * Onboarding tests for the two invite-team screens and the contact permission screen. AddressBook,
 * registered under the contacts authority, answers every query with the same three rows. These
 * rows feed the invite fields' suggestions and the contacts that are uploaded. The invite tests
 * type through field(), which idles after each change, then check the revealed fields, the errors,
 * the skip prompt and the invites the server records. The permission test calls
 * onRequestPermissionsResult directly and reads the resulting connections back from the server.
 */
package cm.confide.android.activities.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.activities.messaging.InviteTeamActivity;
import cm.confide.android.api.Accounts;
import cm.confide.android.api.Net;
import cm.confide.android.model.MultiConnectionResponse;
import cm.confide.android.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Onboarding: invite team (newer and older screens), the contacts permission and its upload. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * The device's address book: Carol, with an email and her phone number formatted as address books keep
     * it, and a front desk whose number can't be read.
     */
    public static class AddressBook extends ContentProvider {
        /**
         * This field is not final; query reads it on every call, so a change applies to later
         * queries.
         */
        static String phone = "+1 650-555-0101";

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The uri, selection and sort order are ignored. Each row gives a key, a display name, a
         * data kind and its value by position. MatrixCursor.addRow throws IllegalArgumentException
         * if the projection does not have exactly four columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"carol", "Carol Diaz", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "carol@acme.com"});
            cursor.addRow(new Object[]{"carol", "Carol Diaz", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone});
            cursor.addRow(new Object[]{"desk", "Front Desk", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "ext. 12"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers queries; its type, insert, delete and update methods
            // return null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Idling after setText lets the work queued by the text change run, such as filtering
     * suggestions or revealing the next field. The view is returned so a caller can read its error
     * or adapter.
     */
    private static AutoCompleteTextView field(Activity activity, int id, String text) {
        AutoCompleteTextView field = activity.findViewById(id);
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    @Test
    public void inviteTeamRevealsSuggestsChecksAndInvitesOnTheServer() throws Exception {
        // Registering under ContactsContract.AUTHORITY routes the screen's contact queries to
        // AddressBook.
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        ApiServer server = Net.server();
        IntroScreensTest.signIn();
        Activity activity = Robolectric.buildActivity(InviteTeamActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.invite_user2).getVisibility());
        IntroScreensTest.click(activity, R.id.invite_action);
        // Pressing invite with the first field empty puts the empty-field error on it.
        assertEquals(activity.getString(R.string.error_profile_empty), field(activity, R.id.invite_user1, "").getError().toString());

        AutoCompleteTextView first = field(activity, R.id.invite_user1, "car");
        // Suggestions are filtered asynchronously, so the test polls until two entries are ready,
        // with the email first.
        Net.await(() -> first.getAdapter().getCount() == 2);
        assertEquals("carol@acme.com", first.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invite_user2).getVisibility());
        field(activity, R.id.invite_user1, "carol@acme.com");
        // 555 is neither a full email nor a full phone number, so the format error lands on the
        // second field and the screen stays open.
        AutoCompleteTextView second = field(activity, R.id.invite_user2, "555");
        IntroScreensTest.click(activity, R.id.invite_action);
        assertEquals(activity.getString(R.string.error_profile_format), second.getError().toString());
        assertFalse(activity.isFinishing());

        field(activity, R.id.invite_user2, "+1 650-555-0199");
        // The third field repeats the first field's email, and the server still records two
        // invites. The phone invite goes out by SMS to the number with its separators stripped.
        field(activity, R.id.invite_user3, "carol@acme.com");
        IntroScreensTest.click(activity, R.id.invite_action);
        Net.await(() -> server.invites.size() == 2);
        assertTrue(server.outbox.contains("sms +16505550199 invite from " + App.instance.getCurrentUser().username));
        assertEquals(activity.getString(R.string.event_invite_published), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(App.getPreferences().getBoolean("hasPerformedInviteTeam", false));
    }

    @Test
    public void inviteTeamSkipAsksOnlyWhenAFieldHoldsText() throws Exception {
        IntroScreensTest.signIn();
        Activity activity = Robolectric.buildActivity(InviteTeamActivity.class).setup().get();
        field(activity, R.id.invite_user1, "dan@acme.com");
        IntroScreensTest.click(activity, R.id.invite_skip);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive answer keeps the user on the screen, so isFinishing can be checked without
        // idling.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());
        IntroScreensTest.click(activity, R.id.invite_skip);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(App.getPreferences().getBoolean("hasPerformedInviteTeam", false));

        // With preferences cleared and every field empty, skip finishes at once without asking,
        // and still sets the flag.
        App.getPreferences().edit().clear().commit();
        activity = Robolectric.buildActivity(InviteTeamActivity.class).setup().get();
        IntroScreensTest.click(activity, R.id.invite_skip);
        assertTrue(activity.isFinishing());
        assertTrue(App.getPreferences().getBoolean("hasPerformedInviteTeam", false));
    }

    @Test
    public void olderInviteTeamRevealsChecksInvitesAndAsksBeforeSkipping() throws Exception {
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        ApiServer server = Net.server();
        IntroScreensTest.signIn();
        Activity activity = Robolectric.buildActivity(cm.confide.android.InviteTeamActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.user2_text).getVisibility());
        IntroScreensTest.click(activity, R.id.invite_team_action_button);
        // The screen in cm.confide.android uses its own ids and error strings but follows the same
        // reveal and check steps.
        assertEquals(activity.getString(R.string.invite_team_error_empty), field(activity, R.id.user1_text, "").getError().toString());

        AutoCompleteTextView first = field(activity, R.id.user1_text, "car");
        Net.await(() -> first.getAdapter().getCount() == 2);
        assertEquals("carol@acme.com", first.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user2_text).getVisibility());
        AutoCompleteTextView second = field(activity, R.id.user2_text, "555");
        IntroScreensTest.click(activity, R.id.invite_team_action_button);
        assertEquals(activity.getString(R.string.invite_team_error_invalid), second.getError().toString());
        // Here the skip prompt comes in the middle of the flow, and staying keeps the entered text
        // for the invite that follows.
        IntroScreensTest.click(activity, R.id.invite_team_skip_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());

        field(activity, R.id.user1_text, "carol@acme.com");
        field(activity, R.id.user2_text, "+1 650-555-0199");
        IntroScreensTest.click(activity, R.id.invite_team_action_button);
        Net.await(() -> server.invites.size() == 2);
        assertTrue(server.outbox.contains("sms +16505550199 invite from " + App.instance.getCurrentUser().username));
        assertEquals(activity.getString(R.string.invite_team_invite_complete_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(App.getPreferences().getBoolean("hasPerformedInviteTeam", false));

        App.getPreferences().edit().clear().commit();
        activity = Robolectric.buildActivity(cm.confide.android.InviteTeamActivity.class).setup().get();
        field(activity, R.id.user1_text, "dan@acme.com");
        IntroScreensTest.click(activity, R.id.invite_team_skip_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(App.getPreferences().getBoolean("hasPerformedInviteTeam", false));
    }

    @Test
    public void grantingContactsUploadsTheirHashesAndDenyingOrSkippingDoesNot() throws Exception {
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        ApiServer server = Net.server();
        IntroScreensTest.signIn();
        // This user's number equals the address book phone with its separators removed, and it is
        // marked verified. The test expects these conditions to let the server match the uploaded
        // hash.
        ApiServer.ServerUser carol = server.createUser("Carol", "Diaz", "carol@acme.com", "+16505550101", "secret1");
        carol.phones.get(0).verified = true;
        String[] contacts = {Manifest.permission.READ_CONTACTS};

        ContactPermissionActivity activity = Robolectric.buildActivity(ContactPermissionActivity.class).setup().get();
        IntroScreensTest.click(activity, R.id.grant_permission);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission result is delivered directly, so no system dialog is involved. A denial
        // shows a toast, keeps the screen, and uploads nothing.
        activity.onRequestPermissionsResult(ContactPermissionActivity.REQUEST_READ_CONTACTS, contacts, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.contact_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(connections().isEmpty());

        // A grant finishes the screen right away, while the upload continues in the background.
        activity.onRequestPermissionsResult(ContactPermissionActivity.REQUEST_READ_CONTACTS, contacts, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        // the server befriends the contacts whose hashed numbers it knows
        for (int i = 0; i < 100 && connections().isEmpty(); i++) Thread.sleep(20);
        assertEquals(Long.valueOf(carol.userId), connections().get(0).userId);

        activity = Robolectric.buildActivity(ContactPermissionActivity.class).setup().get();
        // Skipping finishes the screen without ever requesting the permission.
        IntroScreensTest.click(activity, R.id.skip_access);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * A null connections list becomes an empty one, so isEmpty checks work before any connection
     * exists.
     */
    private static java.util.List<User> connections() throws Exception {
        MultiConnectionResponse response = Accounts.call(cb -> App.getApi().getMultiConnections(cb));
        return response.connections == null ? new java.util.ArrayList<User>() : response.connections;
    }
}
