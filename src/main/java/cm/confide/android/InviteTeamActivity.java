/*
 * Collects up to ten invitees, each an email or a phone number, and sends invites for them.
 * onCreate restores or defaults the InviteMode, injects the views, hides trailing empty fields
 * beyond the visible count and links each field to its next one through listeners.
 * onSaveInstanceState stores the mode and the visible count so that onCreate can rebuild the same
 * layout. createTeam validates and de-duplicates the visible entries, calls the API for each one
 * and ends in markInvitePerformed, which skip also reaches. One RecipientAdapter, shared by all
 * ten fields, supplies contact suggestions.
 */
package cm.confide.android;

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

import cm.confide.android.model.User;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import common.ClickHandler;
import common.InjectedView;
import o.InviteTeamDelegate;
import o.HasTextPredicate;
import o.InviteItemClickListener;
import o.InviteTextWatcher;
import o.PhoneNumberFormatter;
import o.SkipDialogListener;
import o.UserFilter;
import o.UserFilterCallback;
import o.ViewUtils;
import common.ViewInjection;

public class InviteTeamActivity extends BaseActivity {

    /**
     * InviteTeamActivity$$ViewInjector fills these ten fields. getUserTexts orders them 1 to 10,
     * and that index drives which fields are visible and how each links to the next.
     */
    @InjectedView
    AutoCompleteTextView mUser1Text;
    @InjectedView
    AutoCompleteTextView mUser2Text;
    @InjectedView
    AutoCompleteTextView mUser3Text;
    @InjectedView
    AutoCompleteTextView mUser4Text;
    @InjectedView
    AutoCompleteTextView mUser5Text;
    @InjectedView
    AutoCompleteTextView mUser6Text;
    @InjectedView
    AutoCompleteTextView mUser7Text;
    @InjectedView
    AutoCompleteTextView mUser8Text;
    @InjectedView
    AutoCompleteTextView mUser9Text;
    @InjectedView
    AutoCompleteTextView mUser10Text;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private final String modeStateKey = "MODE_NAME_INSTANCE_STATE";
    private final String visibleCountStateKey = "NUM_TEXTVIEWS_VISIBLE_INSTANCE_STATE";
    private InviteMode mode;

    /**
     * This count is the number of fields shown at first start in SHOW_ALL. It also limits the
     * next-field links: with 10 fields only i + 1 < min(4, 10) = 4 qualifies, so fields 1 to 3
     * link forward and fields 4 to 10 get null.
     */
    private static int defaultVisibleCount = 4;
    /**
     * The mode used when there is no saved state. onCreate parses it with valueOf.
     */
    private static String defaultModeName = InviteMode.ONE_AT_A_TIME.name();

    @InjectedView
    Button mActionButton;
    @InjectedView
    Button mSkipButton;

    //
    // Activity overrides
    //

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // A saved name that is missing or unknown leaves mode null, so the default below applies.
        if ( savedInstanceState != null ) {
            String modeName = savedInstanceState.getString( modeStateKey );
            if ( modeName != null ) {
                try {
                    mode = InviteMode.valueOf( modeName );
                } catch ( IllegalArgumentException ex ) {
                    // unknown mode name
                }
            }
        }
        // The catches cover the case where defaultModeName, a non-final static, holds an unknown
        // name or null. Either way mode ends as ONE_AT_A_TIME.
        if ( mode == null ) {
            try {
                mode = InviteMode.valueOf( defaultModeName );
            } catch ( IllegalArgumentException ex ) {
                mode = InviteMode.ONE_AT_A_TIME;
            } catch ( NullPointerException ex ) {
                mode = InviteMode.ONE_AT_A_TIME;
            }
        }


        // The layout must be inflated and the views injected before any of the fields below are
        // used.
        setContentView( R.layout.activity_invite_team );
        ViewInjection.inject( this );

        for ( AutoCompleteTextView userText : getUserTexts() ) {
            ViewUtils.styleInput( userText );
        }

        for ( TextView button : new TextView[]{ mActionButton, mSkipButton } ) {
            ViewUtils.styleButtons( button );
        }

        // getSupportActionBar returns null when the activity has no action bar.
        ActionBar action = getSupportActionBar();
        if ( action != null ) {
            action.setDisplayHomeAsUpEnabled( false );
        }

        final List<AutoCompleteTextView> views = getUserTexts();

        // On a fresh start the count is 4 in SHOW_ALL and 1 in ONE_AT_A_TIME, falling back to all
        // 10 for any other mode. After a restore it is the saved count, defaulting to 10.
        int visibleTextFields;
        if ( savedInstanceState == null ) {
            visibleTextFields = views.size();
            if ( mode == InviteMode.SHOW_ALL ) {
                visibleTextFields = defaultVisibleCount;
            } else if ( mode == InviteMode.ONE_AT_A_TIME ) {
                visibleTextFields = 1;
            }
        } else {
            visibleTextFields =
                    savedInstanceState.getInt( visibleCountStateKey, views.size() );
        }

        // Fields from index visibleTextFields onward are hidden only while empty, so restored text
        // is never hidden. For example, in ONE_AT_A_TIME with a count of 1, fields 2 to 10 are
        // hidden unless they already hold text.
        for ( int i = visibleTextFields; i < views.size(); ++i ) {
            AutoCompleteTextView textView = views.get( i );
            if ( TextUtils.isEmpty( textView.getText() ) ) {
                textView.setVisibility( View.GONE );
            }
        }

        // nextView is the following field only while i + 1 < 4. For example, i = 2 gives field 4,
        // and i = 3 gives null.
        for ( int i = 0; i < views.size(); ++i ) {
            AutoCompleteTextView textView = views.get( i );
            final AutoCompleteTextView nextView = ( i + 1 < Math.min( defaultVisibleCount, views.size() ) ) ?
                    views.get( i + 1 ) : null;

            // The text watcher, which is handed the next field, is attached only in ONE_AT_A_TIME.
            // In SHOW_ALL the fields get no watcher.
            if ( mode == InviteMode.ONE_AT_A_TIME ) {
                textView.addTextChangedListener( new InviteTextWatcher(this, nextView, textView) );
            }

            // Every field gets an item-click listener with the same nextView, whatever the mode.
            textView.setOnItemClickListener( new InviteItemClickListener(this, nextView) );
        }

        setSuggestionAdapter();
    }

    @Override
    protected final ActivityDelegate createDelegate() {
        return new InviteTeamDelegate(this);
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        // mode is always set by the end of onCreate, so it has a name here.
        outState.putString( modeStateKey, mode.name() );

        // Remember up to the last visible field
        int visibleTextFields = 1;
        List<AutoCompleteTextView> views = getUserTexts();
        // The loop starts at index 1 because the first field always counts. The count is the
        // highest visible index plus 1, so gaps are included. For example, if fields 1, 2 and 5
        // are visible it saves 5, and on restore fields 3 and 4 are shown too.
        for ( int i = 1; i < views.size(); ++i ) {
            if ( views.get( i ).getVisibility() == View.VISIBLE ) {
                visibleTextFields = i + 1;
            }
        }
        outState.putInt( visibleCountStateKey, visibleTextFields );

        super.onSaveInstanceState( outState );
    }

    /**
     * Each call builds a new list in fixed order 1 to 10. Callers rely on index 0 being the first
     * field.
     */
    private ArrayList<AutoCompleteTextView> getUserTexts() {
        return Lists.newArrayList(
                mUser1Text, mUser2Text, mUser3Text, mUser4Text, mUser5Text, mUser6Text,
                mUser7Text, mUser8Text, mUser9Text, mUser10Text );
    }

    /**
     * A static entry point that lets other classes rebuild the suggestion adapter for an activity.
     */
    public static void setupSuggestions(InviteTeamActivity activity) {
        activity.setSuggestionAdapter();
    }

    /**
     * One adapter instance is shared by all ten fields, so each filter run replaces the suggestion
     * list for every field.
     */
    private void setSuggestionAdapter() {
        InviteTeamActivity.RecipientAdapter adapter =
                new InviteTeamActivity.RecipientAdapter();
        for ( AutoCompleteTextView userText : getUserTexts() ) {
            userText.setAdapter( adapter );
        }
    }

    /**
     * Sets the hasPerformedInviteTeam preference to true and then finishes the activity. apply
     * queues the write instead of waiting for it. Both the createTeam and skip paths end here.
     */
    public static void markInvitePerformed(InviteTeamActivity activity) {
        SharedPreferences.Editor editor = App.getPreferences().edit();
        editor.putBoolean( "hasPerformedInviteTeam", true );
        editor.apply();

        activity.finish();
    }

    //
    // Event handlers
    //

    @ClickHandler
    public void createTeam() {
        // The sets de-duplicate entries: the same trimmed email entered twice, or two entries that
        // normalize to the same number, produce a single invite. Emails are compared
        // case-sensitively.
        Set<String> validNumbers = new HashSet<>();
        Set<String> validEmails = new HashSet<>();
        boolean hasInvalidEntry = false;

        for ( AutoCompleteTextView userText : getUserTexts() ) {
            // Errors from an earlier tap are cleared on every field, including hidden ones, before
            // revalidation.
            userText.setError( null );

            // Hidden fields are ignored here even if they hold text, while skip checks all ten
            // fields.
            if ( userText.getVisibility() == View.VISIBLE &&
                    !TextUtils.isEmpty( userText.getText() ) ) {
                String username = userText.getText().toString().trim();
                // Text is tested as an email first. Only non-emails are normalized as phone
                // numbers, and a null result means the text is neither.
                boolean isEmail = Patterns.EMAIL_ADDRESS.matcher( username ).matches();

                String normalizedNumber = null;
                if ( !isEmail ) {
                    normalizedNumber = PhoneNumberFormatter.getInstance().normalize( username );
                }

                if ( isEmail ) {
                    if ( !validEmails.contains(username) ) {
                        validEmails.add( username );
                    }
                } else if ( normalizedNumber != null ) {
                    if ( !validNumbers.contains(normalizedNumber) ) {
                        validNumbers.add( normalizedNumber );
                    }
                } else {
                    // Not a phone number, and not an email
                    userText.setError( getString( R.string.invite_team_error_invalid ) );
                    // Every invalid field requests focus in turn, so the last invalid field in
                    // order ends up focused.
                    userText.requestFocus();

                    hasInvalidEntry = true;
                }
            }
        }

        // When nothing valid or invalid was entered, the empty error goes on the first field even
        // if that field is hidden.
        if ( !hasInvalidEntry && validEmails.isEmpty() &&
                validNumbers.isEmpty() ) {
            TextView userText = getUserTexts().get( 0 );
            userText.setError( getString( R.string.invite_team_error_empty ) );
            userText.requestFocus();

            hasInvalidEntry = true;
        }

        // A single invalid entry blocks every invite. The invites are sent with null callbacks, so
        // their results are not seen here, and the toast is posted right after the calls are made.
        if ( !hasInvalidEntry ) {
            for ( String email : validEmails ) {
                App.getApi().inviteEmail( email, null );
            }
            for ( String phone : validNumbers ) {
                App.getApi().invitePhone( phone, null );
            }

            Events.bus.post(
                    new ToastMessage(R.string.invite_team_invite_complete_toast, Toast.LENGTH_LONG, null) );

            markInvitePerformed( this );
        }
    }

    @ClickHandler
    public void skip() {
        // If any of the ten fields matches hasText, hidden ones included, ask first. The
        // negative button confirms the skip and the positive button has no listener. Otherwise
        // finish at once.
        HasTextPredicate hasText = new HasTextPredicate( this );
        if ( Iterators.any( getUserTexts().iterator(), hasText )) {
            new AlertDialog.Builder( this )
                    .setTitle( R.string.invite_team_title )
                    .setMessage( R.string.invite_team_skip_are_you_sure )
                    .setPositiveButton( R.string.invite_team_short_action_invite, null )
                    .setNegativeButton( R.string.invite_team_skip,
                            new SkipDialogListener(this) ).show().setCanceledOnTouchOutside( true );
        } else {
            // With no text in any field, the skip finishes at once and still records the invite as
            // performed.
            markInvitePerformed( this );
        }
    }

    /**
     * SHOW_ALL starts with four fields and attaches no text watchers. ONE_AT_A_TIME starts with
     * one field and attaches a watcher to every field.
     */
    enum InviteMode {
        SHOW_ALL,
        ONE_AT_A_TIME;

    }
    /**
     * Suggestion list for the recipient fields. UserFilter works over the stored
     * contacts and returns matches through onFilterResults.
     */
    final class RecipientAdapter extends BaseAdapter implements Filterable, UserFilterCallback {

        private InviteTeamActivity activity;
        /**
         * Replaced by onFilterResults. It starts empty, so getCount is 0 until the first filter
         * run.
         */
        private List<User> users;
        private UserFilter filter;

        public RecipientAdapter() {
            super();

            users = new ArrayList<>();
            activity = InviteTeamActivity.this;
            // getContacts is called only here, at construction. setupSuggestions builds a new
            // adapter and so makes a fresh call.
            filter = new UserFilter(Contacts.getInstance().getContacts(), this);
        }

        @Override
        public final int getCount() {
            return users.size();
        }

        @Override
        public final Object getItem( int index ) {
            // An email is preferred over a phone. A phone is parsed and then formatted for
            // display, and a user with neither gives null.
            User user = users.get( index );
            if ( user.email != null ) {
                return user.email;
            } else if ( user.phone != null ) {
                PhoneNumberFormatter phoneFormatter = PhoneNumberFormatter.getInstance();
                return phoneFormatter.format( phoneFormatter.parse( user.phone ));
            }

            return null;
        }

        @Override
        public final long getItemId( int index ) {
            // The id is simply the position in the current users list.
            return index;
        }

        @Override
        public final View getView( int position, View convertView, ViewGroup parent ) {
            View view = convertView;
            // A recycled row is reused; a new row is inflated only when there is nothing to
            // recycle.
            if ( view == null ) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                        LAYOUT_INFLATER_SERVICE );
                view = inflater.inflate( R.layout.compose_recipient, parent, false );
            }
            User user = users.get( position );

            TextView textView = view.findViewById( R.id.recipient_title_text_view );
            textView.setText( user.getDisplayName() );
            textView = view.findViewById( R.id.recipient_detail_text_view );
            // The detail text is cleared first because a recycled row still holds the previous
            // user's detail.
            textView.setText( null );

            if ( user.email != null ) {
                textView.setText( user.email );
            } else if ( user.phone != null ) {
                PhoneNumberFormatter phoneFormatter = PhoneNumberFormatter.getInstance();
                textView.setText( phoneFormatter.format( phoneFormatter.parse( user.phone )));
            }

            // The detail line is hidden when it repeats the title. For example, a contact whose
            // display name equals its email shows a single line.
            if ( textView.getText().equals(
                    ((TextView) view.findViewById( R.id.recipient_title_text_view )).getText() )) {
                textView.setText( null );
                textView.setVisibility( View.GONE );
            } else {
                textView.setVisibility( View.VISIBLE );
            }

            ImageView imageView = view.findViewById( R.id.recipient_image_view );
            // The image view is hidden on every row.
            imageView.setVisibility( View.GONE );

            return view;
        }

        @Override
        public final Filter getFilter() {
            return filter;
        }

        @Override
        public final void onFilterResults( CharSequence constraint, List<User> results ) {
            // A non-empty result notifies a change. An empty or null result invalidates the data
            // set instead.
            users = results;
            if ( users != null && users.size() > 0 ) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public final List<User> getResults() {
            // Exposes the current list, which the last filter run may have replaced.
            return users;
        }

        @Override
        public final ArrayList getExcluded() {
            // Nothing is excluded, and each call returns a new empty list.
            return new ArrayList();
        }
    }
}
