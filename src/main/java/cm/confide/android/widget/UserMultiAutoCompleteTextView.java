/*
 * A recipient entry field built on MultiAutoCompleteTextView that turns addresses into drawn
 * tokens. The tokens are ReplacementSpans over the address text, and each one keeps a User in the
 * public recipients list. Suggestions come from RecipientAdapter, which filters the friends list.
 * A chosen or typed address passes through completeToken or insertRecipient, then the duplicate
 * check and the listener's veto, then addRecipientSpan. Deleting text inside a token, or tapping a
 * token that is already selected, calls removeToken. That removes the User, the span and the
 * token's text together and tells the RecipientListener.
 */
package cm.confide.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import cm.confide.android.R;
import cm.confide.android.model.User;
import cm.confide.android.model.UserEmail;
import cm.confide.android.model.UserPhone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o.PhoneNumberFormatter;
import o.RecipientSavedStateCreator;
import o.SpanStartComparator;
import o.Typefaces;
import o.UserComparator;
import app.core.Friends;
import o.UserFilter;
import o.UserFilterCallback;
import com.google.common.collect.Lists;

/**
 * Keeps recipients in step with the RecipientToken spans in the text. Touch, key and focus
 * handling select, delete or complete tokens instead of letting the plain text be edited.
 */
public class UserMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

    /**
     * Each added token appends its User here and removing a token deletes it. replaceRecipient
     * treats an index here as the index of the matching token in text order, and checks that guess
     * before using it.
     */
    public ArrayList<User> recipients = new ArrayList<>();

    /**
     * The cast holds because setUp installs a RecipientAdapter; in the layout editor no adapter is
     * set and this returns null.
     */
    public final RecipientAdapter getRecipientAdapter() {
        return (RecipientAdapter) super.getAdapter();
    }

    /**
     * Adds the recipients list to the superclass view state, so it survives recreation of the
     * view.
     */
    public static class SavedState extends BaseSavedState {
        ArrayList<User> recipients;

        SavedState(Parcelable parcelable) {
            super(parcelable);
        }
        /**
         * Reads the superclass state first and then the user list, in the same order that
         * writeToParcel writes them.
         */
        public SavedState(Parcel parcel) {
            super(parcel);
            recipients = new ArrayList<>();
            parcel.readTypedList(recipients, User.CREATOR);
        }
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeTypedList(recipients);
        }
        public static final Parcelable.Creator<SavedState> CREATOR = new RecipientSavedStateCreator();
    }

    /**
     * Draws a recipient as an inflated chip view in place of the characters it spans. The view is
     * never attached to a window; it is measured and laid out by hand on every size or draw pass.
     */
    public class RecipientToken extends ReplacementSpan {

        final User user;
        final View view;

        /**
         * The parent is passed only so the inflated layout parameters resolve; attachToRoot is
         * false, so the view stays detached.
         */
        public RecipientToken(User user) {
            super();
            this.user = user;

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.compose_recipient_token,
                    (ViewGroup)UserMultiAutoCompleteTextView.this.getParent(), false);
            TextView text = view.findViewById(R.id.token_text);
            text.setText(user.getDisplayName());
        }

        /**
         * Acts only when the state really changes, so repeated calls do not move the cursor or
         * redraw.
         */
        public void setTokenSelected(boolean selected) {
            if (selected != view.isSelected()) {
                view.setSelected(selected);
                // scoot the cursor down one so the user can keep typing recipients
                if (selected) {
                    // The +1 steps past the space after the span's end, so typing goes on after
                    // the token and not inside it.
                    UserMultiAutoCompleteTextView.this.setSelection(getText().getSpanEnd(this) + 1);
                }
                // The span's drawing depends on the view's selected state, so the text view must
                // redraw to show the change.
                invalidate();
            }
        }

        private UserMultiAutoCompleteTextView owner = UserMultiAutoCompleteTextView.this;

        /**
         * Formats the size of the view and lays it out
         */
        private void measureView() {
            // Caps the chip at the text view's inner width, so a long name cannot make a token
            // wider than one line.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    owner.getWidth() - owner.getPaddingLeft() - owner.getPaddingRight(),
                    View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            // The width reported through view.getRight() is only correct after this measure and
            // layout, which is why getSize and draw both call here first.
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        /**
         * @see android.text.style.ReplacementSpan#draw(android.graphics.Canvas, java.lang.CharSequence, int, int, float, int, int, int, android.graphics.Paint)
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                int top, int y, int bottom, Paint paint) {

            // Measured again in case the text view's width has changed since getSize ran.
            measureView();

            canvas.save();
            // center the view vertically within the line
            int btm = (bottom - top - view.getBottom()) / 2;
            // Example: top 0, bottom 60, view height 40 gives btm 10, and bottom becomes 60 - (40
            // + 10) = 10, so the chip is drawn from y 10 to 50 and sits in the middle of the line.
            bottom -= view.getBottom() + btm;
            canvas.translate(x, bottom);
            view.draw(canvas);
            canvas.restore();
        }

        /**
         * @see android.text.style.ReplacementSpan#getSize(android.graphics.Paint, java.lang.CharSequence, int, int, android.graphics.Paint.FontMetricsInt)
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {

            // The returned width decides how much horizontal room the text layout leaves for the
            // span.
            measureView();

            if (fontMetricsInt != null) {
                int need = view.getMeasuredHeight();
                int textHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
                // Grows the line only when the chip is taller than the text. Example: chip 41,
                // text 30 gives an extra 11, split as 5 above (top, ascent) and 6 below (bottom,
                // descent).
                if (need > textHeight) {
                    // update the ascent and descent to make space for our view
                    need = need - textHeight;
                    int top = need / 2;
                    int bottom = need - top;
                    fontMetricsInt.bottom += bottom;
                    fontMetricsInt.ascent -= top;
                    fontMetricsInt.descent += bottom;
                    fontMetricsInt.top -= top;
                }
            }

            // The width of the chip after layout at x 0, which becomes the span's advance.
            return view.getRight();
        }
    }

    /**
     * Kept here because the superclass hides its tokenizer, and the completion code needs
     * findTokenStart and terminateToken.
     */
    private MultiAutoCompleteTextView.Tokenizer tokenizer;
    private RecipientListener listener;
    private ItemClickHandler itemClickHandler;
    private RecipientTextWatcher textWatcher;

    public UserMultiAutoCompleteTextView(Context context) {
        super(context);
        setUp();
    }

    public UserMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public UserMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    /**
     * All three constructors run this once. The order matters: initialized is set last, so
     * invalidate() calls made during setup skip the shadow refresh.
     */
    private void setUp() {
        // Goes through the override so the field and the superclass use the same tokenizer.
        setTokenizer(new Rfc822Tokenizer());
        // The adapter reads Friends, so it is skipped in the layout editor.
        if (!isInEditMode()) {
            setAdapter(new RecipientAdapter(getContext()));
        }

        setTypeface(Typefaces.getDefault());
        setHintTextColor(getResources().getColorStateList(R.color.body_subtitle_text_color));
        setTextIsSelectable(false);
        setLongClickable(false);
        // Asks for email-style text with autocomplete on and keyboard suggestions off, because
        // suggestions would fight with the dropdown of users.
        setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        itemClickHandler = new ItemClickHandler();
        // Registered on the superclass directly, because the public setOnItemClickListener
        // override only stores a secondary listener.
        super.setOnItemClickListener(itemClickHandler);

        textWatcher = new RecipientTextWatcher();
        addTextChangedListener(textWatcher);

        initialized = true;
    }

    /**
     * Also stores the tokenizer in this class's field, so setting a custom one keeps both copies
     * the same.
     */
    @Override
    public void setTokenizer(MultiAutoCompleteTextView.Tokenizer t) {
        super.setTokenizer(t);
        tokenizer = t;
    }

    public void setListener(RecipientListener listener) {
        this.listener = listener;
    }

    /**
     * shouldAddRecipient can veto any addition or replacement; the other two methods are called
     * after the recipients list and the spans have changed.
     */
    public interface RecipientListener {
        public void onRecipientAdded(User user);
        public void onRecipientRemoved(User user);
        public boolean shouldAddRecipient(User recipient);
    }

    /**
     * Makes an edit that touches a token delete the whole token, so a partly edited address never
     * stays behind as a chip.
     */
    final class RecipientTextWatcher implements TextWatcher {

        @Override
        public final void afterTextChanged(Editable s) {}
        @Override
        public final void beforeTextChanged(CharSequence s, int start,
                                            int before, int count) {}

        private UserMultiAutoCompleteTextView owner = UserMultiAutoCompleteTextView.this;

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // deselect the selected token, if any
            RecipientToken token = owner.getSelectedToken();
            if (token != null) {
                token.setTokenSelected(false);
            }

            Spannable text = owner.getText();
            // Looks for spans around the end of the old text. Example: deleting one character at
            // offset 5 (start 5, before 1, count 0) searches from 4 to 4.
            for (RecipientToken existingToken : owner.getTokens(start - before, start - before + count)) {
                // Removes a token when the end of the new text falls inside it or at its end. A
                // token over 0..5 is removed by that deletion, because 0 < 5 and 5 <= 5.
                if (text.getSpanStart(existingToken) < start + count && start + count <= text.getSpanEnd(existingToken)) {
                    owner.removeToken(existingToken);
                }
            }
        }
    }

    /**
     * False while the superclass constructor runs, which can call invalidate() before this class's
     * setup has finished.
     */
    private boolean initialized;
    /**
     * Re-entry guard, because setShadowLayer itself invalidates the view and would otherwise
     * recurse.
     */
    private boolean updatingShadow = false;

    /**
     * On Jelly Bean and later, where the shadow getters exist, sets the current shadow again on
     * every invalidate before the normal redraw.
     */
    @SuppressLint("NewApi")
    @Override
    public void invalidate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (initialized && !updatingShadow) {
                updatingShadow = true;
                setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
                updatingShadow = false;
            }
        }
        super.invalidate();
    }

    /**
     * State that is not this class's own SavedState is passed straight to the superclass, so the
     * view can still restore foreign or older state.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        if (ss.recipients != null) {
            // Appends to whatever recipients the view already holds; it does not clear the list
            // first.
            recipients.addAll(ss.recipients);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);
        // Shares the live list rather than a copy; it is written out when the state is parcelled.
        ss.recipients = recipients;
        return ss;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        // The superclass listener stays the internal handler; the given listener is called by it
        // after the token is added or refused.
        itemClickHandler.userListener = l;
    }

    /**
     * Turns a tap on a dropdown row into a token, then passes the click on to any listener set
     * through setOnItemClickListener.
     */
    final class ItemClickHandler implements AdapterView.OnItemClickListener {

        private AdapterView.OnItemClickListener userListener;
        private UserMultiAutoCompleteTextView owner = UserMultiAutoCompleteTextView.this;

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's current filtered list, which onUsersFiltered
            // replaces on each filter pass.
            User user = owner.getRecipientAdapter().users.get(position);
            // Added or refused as in performCompletion.
            owner.completeToken(user);

            if (userListener != null) {
                userListener.onItemClick(parent, view, position, id);
            }
        }
    }

    /**
     * Holds the filtered suggestions. UserFilter works over every friend, sorted once in the
     * constructor, and hands back results through onUsersFiltered. It can see the current
     * recipients through getSelectedUsers.
     */
    public final class RecipientAdapter extends BaseAdapter implements Filterable, UserFilterCallback {

        List<User> users = new ArrayList<>();
        private UserFilter filter;
        private final Context context;
        private UserMultiAutoCompleteTextView owner = UserMultiAutoCompleteTextView.this;

        public RecipientAdapter(Context context) {
            super();
            this.context = context;
            // The whole friends list is loaded and sorted once, so friends added later do not
            // appear until a new adapter is made.
            final ArrayList<User> allUsers = Friends.get().getAllUsers();
            Collections.sort(allUsers, new UserComparator(this, owner));
            filter = new UserFilter(allUsers, this);
        }

        @Override
        public final int getCount() { return users.size(); }
        @Override
        public final Object getItem(int position) { return users.get(position); }
        @Override
        public final long getItemId(int position) { return position; }
        @Override
        public final Filter getFilter() { return filter; }
        @Override
        public final List<User> getFilteredUsers() { return users; }
        @Override
        public final ArrayList getSelectedUsers() { return owner.recipients; }

        @Override
        public final void onUsersFiltered(CharSequence searchString, List<User> allUsers) {
            // A null result becomes an empty list, so getCount and getView never meet null.
            this.users = allUsers != null ? allUsers : new ArrayList<User>();
            // An empty result invalidates the data set instead of only notifying a change.
            if (users != null && users.size() > 0) notifyDataSetChanged();
            else notifyDataSetInvalidated();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled row; every field below is set again because
            // a reused row still shows the last user.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.compose_recipient, parent, false);
            }

            User user = users.get(position);

            TextView titleText = convertView.findViewById(R.id.recipient_title_text_view);
            titleText.setText(user.getDisplayName());

            TextView subtitleText = convertView.findViewById(R.id.recipient_detail_text_view);
            // Cleared first so a reused row does not keep the last user's detail line when this
            // user has neither email nor phone.
            subtitleText.setText(null);
            if (user.email != null) {
                subtitleText.setText(user.email);
            } else if (user.phone != null) {
                PhoneNumberFormatter phoneFormatter = PhoneNumberFormatter.getInstance();
                subtitleText.setText(phoneFormatter.format(phoneFormatter.parse(user.phone)));
            }
            // Hides the detail line when it would only repeat the title, for example when the
            // display name is the email itself.
            if (subtitleText.getText().equals(titleText.getText())) {
                subtitleText.setText(null);
                subtitleText.setVisibility(GONE);
            } else {
                subtitleText.setVisibility(VISIBLE);
            }

            ImageView userImage = convertView.findViewById(R.id.recipient_image_view);
            // The image shows only for users with a userId.
            if (user.userId != null) {
                userImage.setVisibility(View.VISIBLE);
            } else {
                userImage.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * A user counts as a duplicate if it equals an existing recipient. It also counts if one of
     * its verified emails or phones is verified on an existing recipient. A user with no userId
     * also matches on its plain email or phone.
     */
    private boolean isDuplicate(User userToMatch) {
        for (User existingUser : recipients) {
            // Can't merge if they're exactly equal
            if (userToMatch.equals(existingUser)) return true;

            // User doesn't have a user ID, trying to add a user without one. Ok to match on email and phone
            if (userToMatch.userId == null) {
                if ((userToMatch.email != null && existingUser.hasVerifiedEmailAddress(userToMatch.email))
                        || (userToMatch.phone != null && existingUser.hasVerifiedPhone(userToMatch.phone))) {
                    return true;
                }
            }

            // Can ignore the display name for the check
            for (UserEmail existingUserEmail : userToMatch.emails) {
                // Only verified addresses take part, so two different users who share an
                // unverified address are not merged.
                if (existingUserEmail.isVerified()) {
                    if (existingUser.hasVerifiedEmailAddress(existingUserEmail.email)) return true;
                }
            }
            for (UserPhone existingUserPhone : userToMatch.phones) {
                if (existingUserPhone.isVerified()) {
                    if (existingUser.hasVerifiedPhone(existingUserPhone.phone)) return true;
                }
            }
        }

        return false;
    }

    /**
     * Appends the user's completion text at the end of the text, wherever the cursor is, and turns
     * it into a token. Returns false if the user is a duplicate or vetoed.
     */
    public final boolean insertRecipient(User userToInsert) {
        if (isDuplicate(userToInsert) ||
                (listener != null && !listener.shouldAddRecipient(userToInsert))) return false;

        // The terminated text must end with a space, because addRecipientSpan checks for that and
        // leaves it outside the span.
        CharSequence completionText = tokenizer.terminateToken(getFilter().convertResultToString(userToInsert));

        int start = getText().length();
        int end = start + completionText.length();
        getText().append(completionText);

        // Create the token
        addRecipientSpan(userToInsert, start, end);
        return true;
    }

    /**
     * Replaces the token of userToRemove with a token for userToReplace, if the token at the
     * position of userToRemove belongs to that user.
     */
    public final boolean replaceRecipient(User userToRemove, User userToReplace) {
        if (userToRemove == null || userToReplace == null
                || (listener != null && !listener.shouldAddRecipient(userToReplace))) return false;

        // Relies on recipients order matching token order in the text; the user check on the token
        // below confirms it before any edit.
        final int indexOfUserToRemove = recipients.indexOf(userToRemove);
        if (indexOfUserToRemove < 0) return false;

        // Tokens come sorted with SpanStartComparator, and the index is compared against that
        // list.
        List<RecipientToken> tokens = getTokens(0, getText().length());
        if (indexOfUserToRemove >= tokens.size()) return false;

        RecipientToken existingToken = tokens.get(indexOfUserToRemove);
        // Gives up without change if the token at that index belongs to someone else.
        if (!existingToken.user.equals(userToRemove)) {
            return false;
        }

        // The list is updated before the text edit. Replacing the text fires the text watcher,
        // which looks for tokens around the edit.
        recipients.set(indexOfUserToRemove, userToReplace);
        // Using the existing token, delete and replace characters
        Editable text = getText();
        int selectionStart = text.getSpanStart(existingToken);
        int selectionEnd = text.getSpanEnd(existingToken);
        // the token's trailing space goes too, as the completion text brings its own
        if (selectionEnd < text.length() && text.charAt(selectionEnd) == ' ') selectionEnd++;
        // the completion text, terminated by the tokenizer
        CharSequence completionText = tokenizer.terminateToken(getFilter().convertResultToString(userToReplace));
        // removes the old token
        text.removeSpan(existingToken);
        // deletes the chars
        text.replace(selectionStart, selectionEnd, completionText);
        // adds the new token
        RecipientToken token = new RecipientToken(userToReplace);
        // The end is one short of the inserted text, so the terminating space stays outside the
        // new token, as addRecipientSpan does.
        text.setSpan(token,
                selectionStart, selectionStart + completionText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return true;
    }

    /**
     * Records the user, makes the span over start to end minus one, and tells the listener. The
     * range end must be exclusive and must fall just after the trailing space.
     */
    private void addRecipientSpan(User user, int start, int end) {
        recipients.add(user);

        // Rejects negative starts and empty or reversed ranges. Example: start 10, end 10 fails
        // because 11 <= 10 is false.
        if (start < 0 || end + 1 <= start) {
            throw new IllegalArgumentException("Bad arguments, start=" + start + ", end=" + end);

        }
        // Checks the space that end - 1 points to; that character is left outside the span, so
        // typing after a token starts a new token.
        if (getText().charAt(end - 1) != ' ') {
            throw new IllegalArgumentException("Last character of span range should be space");

        }
        RecipientToken span = new RecipientToken(user);
        // Exclusive on both ends, so text typed right next to the token does not join the span.
        getText().setSpan(span, start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (listener != null) {
            listener.onRecipientAdded(user);
        }
    }

    /**
     * Undoes addRecipientSpan: it drops the user, the span, the spanned text and one trailing
     * space, then puts the cursor at the end.
     */
    private void removeToken(RecipientToken token) {
        // Removes the first equal User, which is this token's user unless an equal user appears
        // twice.
        recipients.remove(token.user);

        Editable editable = getText();
        int start = editable.getSpanStart(token);
        int end = editable.getSpanEnd(token);
        editable.removeSpan(token);
        // remove the trailing space too
        if (end >= 0 && end < editable.length()) {
            if (editable.charAt(end) == ' ') {
                end++;
            }
        }
        // Deleting the text fires the text watcher, but the span is already gone by then, so the
        // watcher cannot find this token again.
        editable.replace(start, end, "");

        // The cursor goes to the end because the old position may no longer exist after the
        // deletion.
        setSelection(editable.length());

        if (listener != null) {
            listener.onRecipientRemoved(token.user);
        }
    }

    /**
     * While focused, a lift of the finger on a token selects it, and a second tap on the same
     * token deletes it. A lift outside any token clears the selection and falls through to normal
     * cursor handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // An unfocused view handles touches the normal way, so the first tap only gives it focus.
        if (!isFocused()) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_UP: {
                int offset = getOffsetForPosition(e.getX(), e.getY());

                RecipientToken touchedSpan = null;
                for (RecipientToken token : getTokens(0, getText().length())) {
                    int start = getText().getSpanStart(token);
                    int end = getText().getSpanEnd(token);
                    // The end is inclusive, so a tap just past a token's last character still
                    // counts as that token. The first match in text order wins.
                    if (offset >= start && offset <= end) {
                        touchedSpan = token;
                        break;
                    }
                }

                if (touchedSpan != null) {
                    // tapping a selected token deletes it
                    if (touchedSpan.view.isSelected()) {
                        // Returns straight after the delete without touching the cursor;
                        // removeToken has already placed it at the end.
                        removeToken(touchedSpan);
                    } else {
                        RecipientToken selected = getSelectedToken();
                        if (selected != null) {
                            selected.setTokenSelected(false);
                        }

                        touchedSpan.setTokenSelected(true);
                    }
                    return true;
                }

                RecipientToken selected = getSelectedToken();
                if (selected != null) {
                    selected.setTokenSelected(false);
                }

                break;
            }
        }

        // Also reached for every action other than ACTION_UP, so scrolling and pressing work as
        // usual.
        return super.onTouchEvent(e);
    }

    /**
     * Enter, Tab and D-pad centre with no modifier key try three things in turn: complete the
     * typed text, clear a selected token, then move focus to the next view down.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (event.hasNoModifiers()) {
                    // Completing takes priority, so Enter turns typed text into a token before it
                    // can move focus.
                    if (tryCompleteToken()) {
                        return true;
                    }
                    RecipientToken selected = getSelectedToken();
                    boolean deseleted = false;
                    if (selected != null) {
                        selected.setTokenSelected(false);
                        deseleted = true;
                    }
                    if (deseleted) {
                        return true;
                    }
                    // With nothing to complete or clear, the key moves focus down. If there is no
                    // such view, the key goes to the superclass.
                    View next = focusSearch(FOCUS_DOWN);
                    if (next != null) {
                        next.requestFocus();
                        return true;
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Makes the keyboard show Done and not hide the enter action, so Enter reaches onKeyDown.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Keeps only the action bits. The test below is a bit test, so any action that shares a
        // bit with IME_ACTION_DONE passes it.
        int imeOptions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((imeOptions & EditorInfo.IME_ACTION_DONE) != 0) {
            // XOR with the bits just read clears the whole action field before Done is set, so no
            // stray action bits are left.
            outAttrs.imeOptions ^= imeOptions;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }

        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            // clear the no-enter-action flag
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return inputConnection;
    }

    /**
     * When no list item is selected, completes the current token with the first suggestion,
     * or with the typed text if there are no suggestions.
     */
    @Override
    public void performCompletion() {
        // With a row highlighted in the dropdown, the superclass completes that row, and the item
        // click handler then makes the token.
        if (getListSelection() == AdapterView.INVALID_POSITION) {
            User user;
            // With no highlighted row, the first suggestion wins over the raw text.
            if (getRecipientAdapter().getCount() > 0) {
                // There is at least 1 user in the autocomplete dropdown, complete the first one
                user = getRecipientAdapter().users.get(0);
            } else {
                // Complete with whatever the user typed
                Editable completionText = getText();
                // The raw text is the token that ends at the cursor, found with the same tokenizer
                // that splits recipients.
                int end = getSelectionEnd();
                int start = tokenizer.findTokenStart(completionText, end);
                final String addr = TextUtils.substring(completionText, start, end);

                PhoneNumberFormatter phoneFormatter = PhoneNumberFormatter.getInstance();
                // Text that normalizes as a phone number becomes a phone user; anything else, even
                // text that is not an address, becomes an email user.
                String phone = phoneFormatter.normalize(addr);
                if (phone != null) {
                    user = User.phone(phone);
                } else {
                    user = User.email(addr);
                }
            }

            // Puts the user's text in place of the typed token first, so completeToken then finds
            // the completed text at the cursor.
            replaceText(convertSelectionToString(user));

            // Duplicates and vetoed users are cleared here, after the text has already been
            // replaced.
            completeToken(user);
        } else {
            super.performCompletion();
        }
    }

    /** Turns the token that ends at the cursor into a span for the user. */
    private void completeToken(User user) {
        // The token range runs from the tokenizer's start up to the cursor, so the cursor must sit
        // just after the completed text.
        Editable completionText = getText();
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(completionText, end);

        // A refused user's text is deleted, not left as plain text, and the cursor goes to the
        // end.
        if (isDuplicate(user) || (listener != null && !listener.shouldAddRecipient(user))) {
            // Clear out the text, don't make duplicate
            completionText.replace(start, end, "");
            setSelection(completionText.length());
        } else {
            // Create the span, don't append additional characters
            addRecipientSpan(user, start, end);
        }
    }

    /**
     * Returns the tokens that touch the given range, sorted with SpanStartComparator, in a
     * read-only list, so callers can remove tokens while iterating without a
     * concurrent-modification error.
     */
    private List<RecipientToken> getTokens(int start, int end) {
        Editable editable = getText();
        ArrayList<RecipientToken> tokens = Lists.newArrayList(editable.getSpans(start, end, RecipientToken.class));

        Collections.sort(tokens, new SpanStartComparator(this, editable));

        // Wrapped read-only because callers only read it; removing a token changes the text, not
        // this copy.
        return Collections.unmodifiableList(tokens);
    }

    /**
     * The selected state lives only in each token's view, so finding the selected token means
     * scanning every span. At most one is expected, since selecting a token clears the others
     * first.
     */
    private RecipientToken getSelectedToken() {
        for (RecipientToken token : getTokens(0, getText().length())) {
            if (token.view.isSelected()) return token;
        }
        return null;
    }

    /**
     * Completes the typed text only when it is long enough for the filter and the range from the
     * token's start to the cursor holds no existing token. Returns whether a completion ran.
     */
    private boolean tryCompleteToken() {
        Editable editable = getText();
        int cursorPosition = getSelectionEnd();
        int tokenStart = tokenizer.findTokenStart(editable, cursorPosition);
        if (enoughToFilter()) {
            // A token already in that range means the cursor follows a finished chip, so there is
            // nothing to complete.
            List<RecipientToken> existing = getTokens(tokenStart, cursorPosition);
            if (existing.isEmpty()) {
                performCompletion();
                return true;
            }
        }
        return false;
    }

    /**
     * Losing focus completes any typed text that is long enough, so it is not left behind as plain
     * text.
     */
    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previousFocusRect) {
        super.onFocusChanged(hasFocus, direction, previousFocusRect);
        if (!hasFocus) tryCompleteToken();
    }
}
