/*
 * Drives the Pro enrollment screen through its phone step and its invitee step against ApiServer.
 * The helper shows searches the whole view tree for an exact text. The helper invite types an
 * address and presses Enter. The helper atTheInvitees returns a fresh screen already past the
 * phone step. The tests check four things: the organization the server receives, whose name comes
 * from the email domain and whose list holds only the valid invitee; the refusal of a suggested
 * connection that has no email; a second enrollment that starts with an empty list and builds its
 * rows with its own context; and that skip closes the screen and records "hasPerformedProEnroll".
 */
package cm.confide.android.activities.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core.Session;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.api.Net;
import cm.confide.android.db.DatabaseKey;
import cm.confide.android.model.User;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

import server.ApiServer;

/** Pro enroll: the organization with its members on the server; an invalid invitee; skip. */
@RunWith(RobolectricTestRunner.class)
public class ProEnrollActivityTest {
    /**
     * Searches the tree depth first and returns true at the first TextView whose whole text equals
     * text. contentEquals compares every character, so a view showing more than text does not
     * count. A view that is neither a TextView nor a ViewGroup, or a group with no children, gives
     * false.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Focusing the field and then appending puts the address after any text already there. Only a
     * key-down Enter is sent, and that submits the address. The idle lets the resulting list
     * update and error message appear before the caller asserts.
     */
    static void invite(Activity activity, String address) {
        EditText field = activity.findViewById(R.id.invite_edit);
        field.requestFocus();
        field.append(address);
        field.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new enrollment screen, past its first step to the invitees. */
    static ActivityController<ProEnrollActivity> atTheInvitees() {
        // The phone number goes in before Next, so the controller comes back on the invitee step
        // that callers expect.
        ActivityController<ProEnrollActivity> controller = Robolectric.buildActivity(ProEnrollActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.phone_number)).setText("+1 415 555 0100");
        IntroScreensTest.click(controller.get(), R.id.next_button);
        return controller;
    }

    @Test
    public void createsTheOrganizationWithItsMembers() throws Exception {
        ApiServer server = Net.server();
        Session.start(server.issueToken(server.createUser("Ann", "Lee", "ann@acme.com", null, "secret1")), null);
        Net.await(() -> App.instance.getCurrentUser() != null);
        ActivityController<ProEnrollActivity> controller = Robolectric.buildActivity(ProEnrollActivity.class).setup();
        ProEnrollActivity activity = controller.get();
        assertTrue(App.getPreferences().getBoolean("hasPerformedProEnroll", false));
        // the organization's name comes from the user's email domain
        assertEquals("Acme", ((EditText) activity.findViewById(R.id.org_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.phone_number)).setText("+1 415 555 0100");
        IntroScreensTest.click(activity, R.id.next_button);

        View next = activity.findViewById(R.id.next_button);
        // Next stays disabled until at least one valid invitee has been accepted.
        assertFalse(next.isEnabled());
        invite(activity, "bob@acme");
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.invite_error_invalid_email)));
        assertFalse(next.isEnabled());
        invite(activity, "bob@acme.com");
        assertTrue(next.isEnabled());
        IntroScreensTest.click(activity, R.id.next_button);

        // The screen finishes only after the server call completes, so the test waits instead of
        // idling once.
        Net.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject organization = server.organizations.get(0);
        assertEquals("Acme", organization.get("OrgName").getAsString());
        assertEquals("bob@acme.com", organization.getAsJsonArray("Emails").get(0).getAsString());
        // Checking that Emails has size 1 confirms that the refused "bob@acme" never reached the
        // organization.
        assertEquals(1, organization.getAsJsonArray("Emails").size());
        // Runs the rest of the lifecycle so the activity is torn down before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void aSuggestedFriendWithNoEmailIsRefusedLikeATypedAddress() throws Exception {
        IntroScreensTest.signIn();
        // Cy is built from a phone number alone and stored as the only connection, which is what
        // the field offers as a suggestion.
        User cy = User.phone("+14155550101");
        cy.userId = 9L;
        cy.firstName = "Cy";
        App.getDatabase().put(DatabaseKey.CONNECTIONS, new ArrayList<>(Collections.singletonList(cy)));
        ActivityController<ProEnrollActivity> controller = atTheInvitees();
        ProEnrollActivity activity = controller.get();
        AutoCompleteTextView field = activity.findViewById(R.id.invite_edit);
        field.requestFocus();
        field.append("Cy");
        // The adapter filters the suggestions asynchronously, so the test waits until exactly one
        // match, Cy, is listed.
        Net.await(() -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the suggestion goes through the same check as a typed address: the error shows,
        // the field is cleared and the invitee list stays at 0.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.invite_error_invalid_email)));
        assertEquals("", field.getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSecondEnrollmentListsItsOwnInviteesInItsOwnScreen() throws Exception {
        IntroScreensTest.signIn();
        ActivityController<ProEnrollActivity> first = atTheInvitees();
        invite(first.get(), "bob@acme.com");
        // The first screen is closed by skip after inviting Bob, so the second screen has a
        // previous screen's invitee to not carry over.
        shadowOf(first.get()).clickMenuItem(R.id.action_skip);
        first.pause().stop().destroy();

        ActivityController<ProEnrollActivity> second = atTheInvitees();
        ListView list = second.get().findViewById(R.id.list);
        // The second screen starts with 0 rows even though the first one invited Bob.
        assertEquals(0, list.getAdapter().getCount());
        invite(second.get(), "cy@acme.com");
        // Builds row 0 and checks that its context is the second activity, not the first one that
        // has been destroyed.
        assertSame(second.get(), list.getAdapter().getView(0, null, list).getContext());
        second.pause().stop().destroy();
    }

    @Test
    public void skipCloses() throws Exception {
        IntroScreensTest.signIn();
        ActivityController<ProEnrollActivity> controller = Robolectric.buildActivity(ProEnrollActivity.class).setup();
        // clickMenuItem returns whether the screen handled the skip item.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.action_skip));
        assertTrue(controller.get().isFinishing());
        assertTrue(App.getPreferences().getBoolean("hasPerformedProEnroll", false));
        controller.pause().stop().destroy();
    }
}
