/*
 * Collects up to ten email addresses or phone numbers for team invites and sends one invite per
 * distinct trimmed email and normalized phone through the app API. Then it sets a
 * shared-preferences flag marking the invite step as done and finishes. onCreate restores the
 * display mode and the visible-field count from saved state. It then hides empty fields past that
 * count, gives each field listeners that are handed the following field, and installs one shared
 * contact-suggestion adapter. onSaveInstanceState writes the mode and count back so the same
 * fields reappear after recreation. Skipping asks for confirmation in a dialog when any field has
 * text; otherwise it finishes straight away.
 */
package cm.confide.android.activities.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.ActivityDelegate;
import app.core.BaseActivity;
import app.core.Contacts;
import app.core.Events;
import app.core.ToastMessage;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import o.InviteTeamDelegate;
import o.HasTextPredicate;
import o.InviteItemClickListener;
import o.InviteTextWatcher;
import o.PhoneNumberFormatter;
import o.SkipDialogListener;
import o.UserFilter;
import o.UserFilterCallback;
import o.ViewUtils;

public class InviteTeamActivity extends BaseActivity {
    enum Mode {
        SHOW_ALL,       // Show the maximum number of text boxes in the beginning
        ONE_AT_A_TIME   // Only show a text box if we see input at the previous text box
    }

    /**
     * State
     */
    private Mode mode;
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate. Renaming either makes
     * state saved under the old key read as absent, so the defaults apply.
     */
    private final String modeStateKey = "MODE_NAME_INSTANCE_STATE";
    private final String visibleCountStateKey = "NUM_TEXTVIEWS_VISIBLE_INSTANCE_STATE";

    /**
     * Config values
     */
    private static int maxVisibleInvites = 4; // make these many textViews visible in the beginning
    /**
     * Stored as a name and parsed with Mode.valueOf in onCreate; a name that matches no constant
     * falls back to ONE_AT_A_TIME.
     */
    private static String defaultMode = Mode.ONE_AT_A_TIME.name();

    /**
     * Bound resources
     */
    @BindView(R.id.invite_user1) AutoCompleteTextView mUser1Text;
    @BindView(R.id.invite_user2) AutoCompleteTextView mUser2Text;
    @BindView(R.id.invite_user3) AutoCompleteTextView mUser3Text;
    @BindView(R.id.invite_user4) AutoCompleteTextView mUser4Text;
    @BindView(R.id.invite_user5) AutoCompleteTextView mUser5Text;
    @BindView(R.id.invite_user6) AutoCompleteTextView mUser6Text;
    @BindView(R.id.invite_user7) AutoCompleteTextView mUser7Text;
    @BindView(R.id.invite_user8) AutoCompleteTextView mUser8Text;
    @BindView(R.id.invite_user9) AutoCompleteTextView mUser9Text;
    @BindView(R.id.invite_user10) AutoCompleteTextView mUser10Text;
    @BindView(R.id.invite_action) Button mActionButton;
    @BindView(R.id.invite_skip) Button mSkipButton;

    /**
     * Rebuilds the suggestion adapter for every field, which also rereads the contact list in the
     * adapter constructor.
     */
    public static void refreshAdapters(InviteTeamActivity activity) {
        activity.setAdapters();
    }

    // Marks the team invite step as performed and closes the activity
    public static void finishInviteStep(InviteTeamActivity activity) {
        SharedPreferences.Editor editor = App.getPreferences().edit();
        // The same flag key is written in createTeam and skip, so all three exits must keep it
        // identical. apply() commits without blocking the caller.
        editor.putBoolean("hasPerformedInviteTeam", true);
        editor.apply();
        activity.finish();
    }

    /**
     * Callbacks
     */
    @OnClick(R.id.invite_action) public void createTeam() {
        /**
         * Parses all the input fields, looking for filled ones
         */
        boolean fail = false;
        // Sets collapse repeated entries, so the same address typed in two fields sends a single
        // invite.
        Set<String> emails = new HashSet<>();
        Set<String> phones = new HashSet<>();

        for (AutoCompleteTextView usernameText : getUserTextViews()) {
            // Errors are cleared on every field, hidden ones included, so markers from an earlier
            // attempt never linger.
            usernameText.setError(null);// clear out any errors

            // Hidden fields are ignored even if they still hold text.
            if (usernameText.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(usernameText.getText())) {
                String username = usernameText.getText().toString().trim();
                // The email pattern is tried first, and only text that fails it goes to the phone
                // normalizer. A null from normalize marks the field invalid, while any non-null
                // result is stored in its normalized form.
                Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(username);
                if (emailMatcher.matches()) emails.add(username);
                else {
                    String normalizedPhone = PhoneNumberFormatter.getInstance().normalize(username);
                    if (normalizedPhone != null) phones.add(normalizedPhone);
                    else {
                        usernameText.setError(getString(R.string.error_profile_format));
                        // The loop keeps going after a failure so every bad field gets its error,
                        // and the last invalid field in display order ends up with focus.
                        usernameText.requestFocus();
                        fail = true;
                    }
                }
            }
        }

        // Reached without a failure only when every visible field is blank; the empty error then
        // goes on the first field.
        if (!fail && emails.isEmpty() && phones.isEmpty()) {
            TextView usernameTextView = getUserTextViews().get(0);
            usernameTextView.setError(getString(R.string.error_profile_empty));
            usernameTextView.requestFocus();
            fail = true;
        }

        if (!fail) {
            // The second argument is null in both calls. The toast, the flag and finish follow
            // straight after these calls.
            for (String email : emails) App.getApi().inviteEmail(email, null);
            for (String phone : phones) App.getApi().invitePhone(phone, null);

            Events.bus.post(new ToastMessage(R.string.event_invite_published, Toast.LENGTH_LONG, null));

            // User has performed the team invite step
            SharedPreferences.Editor editor = App.getPreferences().edit();
            editor.putBoolean("hasPerformedInviteTeam", true);
            editor.apply();

            this.finish();
        }
    }

    // Skip button callback
    @OnClick(R.id.invite_skip) public void skip() {
        Iterable<AutoCompleteTextView> textViewIterable = getUserTextViews();
        // Iterators.any applies the predicate to each field in order and stops at the first match.
        HasTextPredicate predicate =
                new HasTextPredicate(this);
        /**
         * If any of the fields have content already, ask the user
         * before skipping
         */
        if (Iterators.any(
                textViewIterable.iterator(),
                predicate)
                ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Title, message and buttons of the skip dialog
            builder.setTitle(R.string.invite_skip_dialog_title);
            builder.setMessage(R.string.invite_skip_dialog_message);
            // A null listener means the positive button only closes the dialog and leaves the
            // activity open; the skip action sits on the negative button.
            builder.setPositiveButton(R.string.invite_skip_dialog_positive, null);
            builder.setNegativeButton(R.string.invite_skip_dialog_negative, new SkipDialogListener(this));
            final AlertDialog dialog = builder.create();
            dialog.show();
            // Tapping outside the dialog cancels it, which also leaves the user on this screen.
            dialog.setCanceledOnTouchOutside(true);
        }
        /**
         * Otherwise simply move on
         */
        else {
            // User has performed the team invite step
            SharedPreferences.Editor editor = App.getPreferences().edit();
            editor.putBoolean("hasPerformedInviteTeam", true);
            editor.apply();

            this.finish();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            String stateModeName = savedInstanceState.getString(modeStateKey);


            // A missing or unmatched saved name leaves mode null, so the default below takes over.
            if(stateModeName != null) {
                try { mode = Mode.valueOf(stateModeName); }
                catch (IllegalArgumentException e) { }
            }
        }
        /**
         * Initialize mode based on defaults in case we could not obtain
         * from saved instance state
         */
        if(mode == null) {
            // Enum.valueOf throws NullPointerException for a null name, which covers defaultMode
            // being null.
            try { mode = Mode.valueOf(defaultMode); }
            catch (IllegalArgumentException | NullPointerException e) { mode = Mode.ONE_AT_A_TIME; }
        }
        /**
         * Activity layout
         */
        setContentView(R.layout.activity_invite_team);
        // Must follow setContentView so the bound views exist; every step below relies on these
        // fields.
        ButterKnife.bind(this);
        /**
         * Style all views
         */
        for(AutoCompleteTextView view : getUserTextViews()) ViewUtils.styleInput(view);
        ViewUtils.styleButtons(mActionButton, mSkipButton);
        /**
         * Turn off the back arrow
         */
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(false);
        /**
         * Handles per-views configuration (and connects them) based on mode
         */
        List<AutoCompleteTextView> editTexts = getUserTextViews();
        // Index of the first field that may be hidden. On a fresh start SHOW_ALL gives 4 and
        // ONE_AT_A_TIME gives 1. After recreation the saved count is used, with all ten as the
        // default.
        int firstNonVisible = editTexts.size();
        if(savedInstanceState == null) {
            if(mode == Mode.SHOW_ALL) firstNonVisible = maxVisibleInvites;
            else if(mode == Mode.ONE_AT_A_TIME) firstNonVisible = 1;
        } else {
            /**
             * Restore the number of visible textViews
             */
            firstNonVisible = savedInstanceState.getInt(visibleCountStateKey, editTexts.size());

        }
        for (int i = firstNonVisible; i < editTexts.size(); i++) {
            AutoCompleteTextView view = editTexts.get(i);

            // Fields past the cutoff that already hold text stay visible.
            if(TextUtils.isEmpty(view.getText())) {
                view.setVisibility(View.GONE);
            }
        }
        /**
         * Set listeners and events
         */
        for (int i = 0; i < editTexts.size(); i++) {
            AutoCompleteTextView editText = editTexts.get(i);
            // Only the first maxVisibleInvites fields get a successor. With 4 and 10 views,
            // indices 0 to 2 receive the next field and index 3 onward receive null.
            AutoCompleteTextView next =
                    ((i + 1) < Math.min(maxVisibleInvites, editTexts.size())) ?
                            editTexts.get(i + 1) : null;

            // Add listener for dynamic reveal of next text box
            if (mode == Mode.ONE_AT_A_TIME) {
                editText.addTextChangedListener(new InviteTextWatcher(this, next, editText));
            }

            // Add listener to pick out username on item click
            editText.setOnItemClickListener(new InviteItemClickListener(this, next));
        }
        // Adapters go on last; all ten fields share the single instance that setAdapters creates.
        setAdapters();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // mode is always assigned in onCreate, so it is non-null here.
        outState.putString(modeStateKey, mode.name());

        // The first field counts as visible, and the count is one past the highest visible index,
        // so a hidden gap below it is not recorded. Example: fields 0, 1 and 3 visible gives 4,
        // and onCreate then hides only empty fields from index 4 on.
        int visibleCount = 1;
        List<AutoCompleteTextView> editTexts = getUserTextViews();
        for(int i = 1; i < editTexts.size(); i++) {
            if(editTexts.get(i).getVisibility() == View.VISIBLE) visibleCount = i + 1;
        }
        outState.putInt(visibleCountStateKey, visibleCount);

        super.onSaveInstanceState(outState);
    }


    /**
     * Invite text views, in display order
     */
    private ArrayList<AutoCompleteTextView> getUserTextViews() {
        // A new list is built on each call. The order is fixed, and index 0 is the field that
        // receives the empty-input error.
        return Lists.newArrayList(
                mUser1Text,
                mUser2Text,
                mUser3Text,
                mUser4Text,
                mUser5Text,
                mUser6Text,
                mUser7Text,
                mUser8Text,
                mUser9Text,
                mUser10Text
        );
    }

    @Override
    protected final ActivityDelegate createDelegate() {
        return new InviteTeamDelegate(this);
    }

    private void setAdapters() {
        // Every field gets the same instance, so the latest filter results decide what any field's
        // dropdown lists.
        InviteAdapter adapter = new InviteAdapter();

        for (AutoCompleteTextView view : getUserTextViews()) view.setAdapter(adapter);
    }

    /**
     * Suggestion adapter over the contact list; UserFilter fills users through onUsersFiltered.
     */
    final class InviteAdapter extends BaseAdapter implements Filterable, UserFilterCallback {
        private InviteTeamActivity activity;
        /**
         * Replaced wholesale by onUsersFiltered; it starts empty so getCount is 0 before any
         * filtering.
         */
        private List<User> users = new ArrayList<>();
        private UserFilter filter;

        public InviteAdapter() {
            activity = InviteTeamActivity.this;

            // Contacts are read once here; refreshAdapters builds a new adapter to pick up
            // changes.
            ArrayList<User> contacts = Contacts.getInstance().getContacts();
            filter = new UserFilter(contacts, this);
        }


        @Override
        public final int getCount() { return users.size(); }

        @Override
        public final Object getItem(int position) {
            // Email takes priority over phone; a phone is parsed and then formatted, and a user
            // with neither yields null.
            User user = users.get(position);

            if (user.email != null) return user.email;
            else if (user.phone != null) {
                PhoneNumberFormatter numberFormatter = PhoneNumberFormatter.getInstance();
                return numberFormatter.format(numberFormatter.parse(user.phone));
            } else return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override @SuppressWarnings("deprecation")
        public final View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Recycled rows are reused as they are, so each view below is reset to keep one
                // user's details from showing on another's row.
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_user, parent, false);
            }

            User user = users.get(position);
            TextView nameText = view.findViewById(R.id.user_name);
            nameText.setText(user.getDisplayName());
            TextView emailOrPhone = view.findViewById(R.id.user_email_phone);
            emailOrPhone.setText(null);

            // The contact detail line is filled only for users without a userId; for everyone else
            // it stays empty and is hidden below.
            if (user.userId == null) {
                if (user.email != null) {
                    emailOrPhone.setText(user.email);
                }
                else if (user.phone != null) {
                    PhoneNumberFormatter numberFormatter = PhoneNumberFormatter.getInstance();
                    emailOrPhone.setText(numberFormatter.format(numberFormatter.parse(user.phone)));
                }
            }

            /**
             * Do not show the email or phone when it is empty or the same as the display name
             */
            if (TextUtils.isEmpty(emailOrPhone.getText()) || emailOrPhone.getText().equals(nameText.getText())) {
                emailOrPhone.setText(null);
                emailOrPhone.setVisibility(View.GONE);
            }
            else { emailOrPhone.setVisibility(View.VISIBLE); }
            /**
             * Hide icons right away
             */
            ImageView sentButton = view.findViewById(R.id.contact_sent);
            // The sent icon is hidden on every row of this list.
            sentButton.setVisibility(View.GONE);

            return view;
        }

        @Override
        public final Filter getFilter() { return filter; }

        @Override
        public final void onUsersFiltered(CharSequence constraint, List<User> results) {
            // Null or empty results invalidate the data set; otherwise observers are told the data
            // changed so the dropdown redraws.
            users = results;

            if (users != null && users.size() > 0) notifyDataSetChanged();
            else notifyDataSetInvalidated();
        }

        @Override
        public final List<User> getFilteredUsers() {
            return users;
        }

        @Override
        public final ArrayList<User> getSelectedUsers() {
            // No selection is tracked on this screen; each call returns a fresh empty list.
            return new ArrayList<>();
        }
    }

}
