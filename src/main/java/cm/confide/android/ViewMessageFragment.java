package cm.confide.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import common.ViewInjection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.BlurImageView;
import o.MessageImageView;

/**
 * One message shown so that it can't be read at a glance: each word of the text stays covered
 * until a finger passes over it (the wand), and covers again when the finger moves on; the photo
 * stays blurred while it isn't touched. The first reveal marks the message read (Callbacks of the
 * host activity). Once read and left, the message is wiped from the screen.
 */
public class ViewMessageFragment extends Fragment {
    public static final String HIDE_FOOTER_BUTTONS_KEY = "HIDE_FOOTER_BUTTONS_KEY";
    private static final String TEXT_KEY = "TEXT_KEY";
    private static final String IMAGE_KEY = "IMAGE_KEY";
    private static final String SENDER_KEY = "SENDER_KEY";
    private static final String SUBJECT_KEY = "SUBJECT_KEY";
    private static final int COVER_UNREAD = 0xFF424242;
    private static final int COVER_READ = 0xFFBDBDBD;

    /** The host activity's part. */
    public interface Callbacks {
        void onStateChanged();

        void markMessageRead();
    }

    /** A parent fragment told when the "swipe over the text" hint should show. */
    public interface Listener {
        void onSwipeTextHidden();

        void onSwipeTextShown();
    }

    public ScrollView mScrollView;
    public RelativeLayout mMessageLayout;
    public TextView mTextView;
    public RelativeLayout mImageLayout;
    public MessageImageView mImageView;
    public BlurImageView mBlurImageView;
    public TextView mImageHelpTextView;
    public ImageView mHandView;
    public LinearLayout mActionCardsView;
    public View mFooterButtons;
    public Button mButtonReply;
    public Button mButtonNext;

    /** Shown inside another screen (the welcome demo): closing doesn't finish the activity. */
    public boolean embedded;
    public boolean showWandTutorial;
    public boolean imageUnread;
    public String messageText;
    /** The indexes of the words not yet revealed. */
    public Collection<Integer> unreadSegments = new LinkedHashSet<>();

    private final List<int[]> segments = new ArrayList<>();
    private Bitmap image;
    private int shownSegment = -1;
    private boolean imageShown;
    private boolean read;
    private boolean wiped;

    public static ViewMessageFragment newInstance(String text, byte[] image, String sender, String subject) {
        ViewMessageFragment fragment = new ViewMessageFragment();
        Bundle args = new Bundle();
        args.putString(TEXT_KEY, text);
        args.putByteArray(IMAGE_KEY, image);
        args.putString(SENDER_KEY, sender);
        args.putString(SUBJECT_KEY, subject);
        fragment.setArguments(args);
        return fragment;
    }

    public static ViewMessageFragment newInstance(String text) {
        return newInstance(text, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String text = args.getString(TEXT_KEY);
        messageText = text == null || text.isEmpty() ? null : text;
        if (messageText != null) {
            Matcher word = Pattern.compile("\\S+").matcher(messageText);
            while (word.find()) {
                unreadSegments.add(segments.size());
                segments.add(new int[]{word.start(), word.end()});
            }
        }
        byte[] bytes = args.getByteArray(IMAGE_KEY);
        image = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        imageUnread = image != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_message, container, false);
        ViewInjection.inject(this, view);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.getBoolean(HIDE_FOOTER_BUTTONS_KEY)) mFooterButtons.setVisibility(View.GONE);
        for (String card : new String[]{args.getString(SENDER_KEY), args.getString(SUBJECT_KEY)}) {
            if (card == null) continue;
            TextView cardView = new TextView(inflater.getContext());
            cardView.setText(card);
            mActionCardsView.addView(cardView);
        }
        if (image != null) {
            mImageLayout.setVisibility(View.VISIBLE);
            mBlurImageView.setImageBitmap(image);
            mImageView.setImageBitmap(image);
        }
        mHandView.setVisibility(showWandTutorial && messageText != null ? View.VISIBLE : View.GONE);
        render();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A message read and then left is gone from the screen.
        if (read) wipe();
    }

    public boolean isWiped() {
        return wiped;
    }

    /** Wipes the message and, unless embedded, closes its screen; then runs done (may be null). */
    public void close(boolean animated, Runnable done) {
        wipe();
        if (!embedded && getActivity() != null) getActivity().finish();
        if (done != null) done.run();
    }

    /** The host came back: shows the message as it now stands. */
    public void onHostResumed() {
        render();
    }

    /** Starts the demo of the wand (the welcome page): the text shows covered. */
    public void startTyping() {
        render();
    }

    public boolean shouldShowSwipeText() {
        return messageText != null && !wiped && shownSegment == -1;
    }

    /**
     * A touch on the text reveals the word under the finger; on the photo, the photo. Lifting the
     * finger covers them again. True when the touch was the message's.
     */
    public boolean handleTouch(MotionEvent event) {
        if (wiped || getView() == null) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean wasShown = shownSegment != -1 || imageShown;
            shownSegment = -1;
            imageShown = false;
            render();
            return wasShown;
        }
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return false;
        if (image != null && isOver(mImageLayout, event)) {
            imageShown = true;
            imageUnread = false;
            shownSegment = -1;
            changed();
            return true;
        }
        int segment = segmentAt(event);
        if (segment == -1) return false;
        if (segment != shownSegment) {
            shownSegment = segment;
            unreadSegments.remove(segment);
            changed();
        }
        return true;
    }

    private void changed() {
        mHandView.setVisibility(View.GONE);
        render();
        if (!read) {
            read = true;
            if (getActivity() instanceof Callbacks) ((Callbacks) getActivity()).markMessageRead();
        }
        if (getActivity() instanceof Callbacks) ((Callbacks) getActivity()).onStateChanged();
    }

    private static boolean isOver(View view, MotionEvent event) {
        if (view.getVisibility() != View.VISIBLE) return false;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = event.getX() - at[0];
        float y = event.getY() - at[1];
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }

    private int segmentAt(MotionEvent event) {
        Layout layout = mTextView.getLayout();
        if (messageText == null || layout == null || !isOver(mTextView, event)) return -1;
        int[] at = new int[2];
        mTextView.getLocationInWindow(at);
        float x = event.getX() - at[0] - mTextView.getTotalPaddingLeft();
        float y = event.getY() - at[1] - mTextView.getTotalPaddingTop();
        int line = layout.getLineForVertical((int) y);
        int offset = layout.getOffsetForHorizontal(line, x);
        for (int i = 0; i < segments.size(); i++) {
            if (offset >= segments.get(i)[0] && offset <= segments.get(i)[1]) return i;
        }
        return -1;
    }

    /** Covers every word but the one shown (read words in a lighter cover); the photo likewise. */
    private void render() {
        if (mTextView == null) return;
        if (wiped) {
            mTextView.setText(null);
            mImageLayout.setVisibility(View.GONE);
            return;
        }
        if (messageText != null) {
            SpannableString text = new SpannableString(messageText);
            for (int i = 0; i < segments.size(); i++) {
                if (i == shownSegment) continue;
                int cover = unreadSegments.contains(i) ? COVER_UNREAD : COVER_READ;
                int[] segment = segments.get(i);
                text.setSpan(new BackgroundColorSpan(cover), segment[0], segment[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(cover), segment[0], segment[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTextView.setText(text);
        }
        if (image != null) {
            mImageView.setVisibility(imageShown ? View.VISIBLE : View.INVISIBLE);
            mBlurImageView.setVisibility(imageShown ? View.INVISIBLE : View.VISIBLE);
            mImageHelpTextView.setVisibility(imageShown ? View.GONE : View.VISIBLE);
        }
        if (getParentFragment() instanceof Listener) {
            if (shouldShowSwipeText()) ((Listener) getParentFragment()).onSwipeTextShown();
            else ((Listener) getParentFragment()).onSwipeTextHidden();
        }
    }

    private void wipe() {
        wiped = true;
        shownSegment = -1;
        imageShown = false;
        render();
    }
}
