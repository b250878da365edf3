/*
 * Shows one received message behind an open button, with its text painted over. The host feeds
 * touches to handleTouch, which uncovers the newline-delimited line under the finger, or sets the
 * photo or sticker bitmap, only until the touch lifts. Tapping a video hands its bytes to
 * VideoBytesHolder and adds a player over the screen, while the audio button toggles playback in
 * place. Each of these calls markRead, which notifies the host once. The host activity must
 * implement Listener and also receives layout callbacks while the view exists.
 */
package cm.confide.android.fragments.messaging;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.VideoBytesHolder;
import cm.confide.android.R;
import cm.confide.android.model.Attachment;
import cm.confide.android.model.AudioAttachment;
import cm.confide.android.quickreply.QuickReplyButtons;
import cm.confide.android.video.VideoPlayerFragment;
import cm.confide.android.views.widget.AudioPlayerView;

/**
 * One received message. It stays closed until the open button; then each line of the text shows
 * only while a finger rests on it (the wand), a photo or sticker only while it is touched, a video
 * plays over the screen and a recording plays in place. The first thing seen marks the message
 * read (Listener.onReadMarked). runWhenDone wipes the message, then runs the host's next step.
 */
public class ViewMessageFragment extends Fragment {
    /**
     * Argument key for the message text; the text is the only part of the message kept in
     * arguments.
     */
    private static final String TEXT_KEY = "TEXT_KEY";
    private static final String VIDEO_TAG = "VIDEO_PLAYER";
    /**
     * Used as both the background and the text colour of covered lines, so their glyphs blend into
     * the box.
     */
    private static final int COVER = 0xFF424242;

    /** The host screen's part; it also hears of layout changes (its buttons follow the state). */
    public interface Listener extends ViewTreeObserver.OnGlobalLayoutListener {
        void onReadMarked();

        void onFragmentStateChanged(boolean userPressed);

        void sendReply(String reply);
    }

    /** The attachment, kept in the activity's view models across recreation. */
    public static class Content extends ViewModel {
        public Attachment<?> attachment;
    }

    public Button mSafetyCodeChangedBar;
    public Button mConversationContextBar;
    public Button mButtonOpen;
    public Button mButtonReply;
    public Button mButtonNext;
    public QuickReplyButtons quickReplyButtons;
    public TextView mTextView;
    public ImageView mImageView;
    public AudioPlayerView mAudioView;
    public TextView mWandTutorial;
    public View mContent;

    public boolean showWandTutorial;
    /** Shown inside another screen: no sender in the action bar. */
    public boolean standalone;
    public boolean mediaViewed;
    public boolean audioPlayed;
    /**
     * The text split at each '\n' with empty lines kept, so index i is the line that covered() and
     * lineAt() count.
     */
    public final List<String> textLines = new ArrayList<>();
    /**
     * Every line index handleTouch has uncovered at least once.
     */
    public final Set<Integer> revealedLines = new HashSet<>();

    private Listener listener;
    private Attachment<?> attachment;
    private String text;
    /**
     * open, read and wiped only ever become true in this class; refreshState and handleTouch
     * derive what is shown from them.
     */
    private boolean open;
    private boolean read;
    private boolean wiped;

    /**
     * The listener and attachment are held in plain fields, not the bundle. After recreation,
     * onCreateView takes the listener from the activity and the attachment from Content.
     */
    public static ViewMessageFragment newInstance(Listener listener, String text, Attachment<?> attachment) {
        ViewMessageFragment fragment = new ViewMessageFragment();
        Bundle args = new Bundle();
        args.putString(TEXT_KEY, text);
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.attachment = attachment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement Listener, or this cast throws.
        listener = (Listener) requireActivity();
        Content content = new ViewModelProvider(requireActivity()).get(Content.class);
        // A fresh instance stores its attachment in the activity-wide Content, and a recreated one
        // (attachment null) reads it back. All instances in one activity share that Content, so
        // the last attachment stored wins.
        if (attachment != null) content.attachment = attachment;
        attachment = content.attachment;
        text = requireArguments().getString(TEXT_KEY, "");
        textLines.clear();
        // The -1 limit keeps trailing empty lines: "a\n\nb\n" gives "a", "", "b", "". Empty text
        // gives no lines rather than one empty line.
        if (!text.isEmpty()) textLines.addAll(Arrays.asList(text.split("\n", -1)));

        View view = inflater.inflate(R.layout.view_message_fragment, container, false);
        mSafetyCodeChangedBar = view.findViewById(R.id.view_message_safety_code_bar);
        mConversationContextBar = view.findViewById(R.id.view_message_context_bar);
        mButtonOpen = view.findViewById(R.id.view_message_open);
        mButtonReply = view.findViewById(R.id.view_message_reply);
        mButtonNext = view.findViewById(R.id.view_message_next);
        quickReplyButtons = view.findViewById(R.id.view_message_quick_replies);
        mTextView = view.findViewById(R.id.view_message_text);
        mImageView = view.findViewById(R.id.view_message_image);
        mAudioView = view.findViewById(R.id.view_message_audio);
        mWandTutorial = view.findViewById(R.id.view_message_wand_tutorial);
        mContent = view.findViewById(R.id.view_message_content);

        mButtonOpen.setOnClickListener(v -> {
            open = true;
            refreshState();
            listener.onFragmentStateChanged(true);
        });
        quickReplyButtons.setOnSelectionListener(reply -> listener.sendReply(reply));
        // A video is never drawn in the image view; the view shows a play icon instead, and a tap
        // starts the player.
        if (hasVideo()) {
            mImageView.setImageResource(R.drawable.ic_audio_play);
            mImageView.setContentDescription(getString(R.string.view_message_play_video));
            mImageView.setOnClickListener(v -> playVideo());
        }
        if (hasAudio()) {
            mAudioView.setAttachment((AudioAttachment) attachment);
            // Pressing play marks the message read before playback toggles, so it counts as read
            // even if stopped at once.
            mAudioView.playButton.setOnClickListener(v -> {
                audioPlayed = true;
                markRead();
                mAudioView.toggle();
            });
        }
        // Removed again in onDestroyView, so the host hears of layout changes only while this view
        // exists.
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (getView() != null) getView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        super.onDestroyView();
    }

    /** Shows what the state allows: the open button while closed, the message (covered) once open. */
    public void refreshState() {
        if (mContent == null) return;
        mButtonOpen.setVisibility(open || wiped ? View.GONE : View.VISIBLE);
        mContent.setVisibility(open && !wiped ? View.VISIBLE : View.GONE);
        mTextView.setVisibility(hasText() ? View.VISIBLE : View.GONE);
        // The text is always reset fully covered; a line is uncovered only during a touch.
        mTextView.setText(covered(-1));
        mImageView.setVisibility(hasImage() || hasSticker() || hasVideo() ? View.VISIBLE : View.GONE);
        mAudioView.setVisibility(hasAudio() ? View.VISIBLE : View.GONE);
        mWandTutorial.setVisibility(open && showWandTutorial && hasText() && !read ? View.VISIBLE : View.GONE);
    }

    /** The text with every line covered but the one shown (-1: none). */
    private CharSequence covered(int shown) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        int start = 0;
        for (int i = 0; i < textLines.size(); i++) {
            int end = start + textLines.get(i).length();
            if (i != shown && end > start) {
                spannable.setSpan(new BackgroundColorSpan(COVER), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(COVER), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end + 1;
        }
        return spannable;
    }

    /** A touch of the open message: shows the line or picture under the finger while it rests there. */
    public boolean handleTouch(MotionEvent event) {
        if (!open || wiped || mContent == null) return false;
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // Cancel is treated like a lift, so nothing stays uncovered when the gesture is taken
        // away.
        boolean up = event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        if (hasText() && inside(mTextView, x, y)) {
            if (up) {
                mTextView.setText(covered(-1));
            } else {
                // Each move re-reads the line under the finger, so sliding the finger uncovers one
                // line at a time.
                int line = lineAt(y);
                revealedLines.add(line);
                mTextView.setText(covered(line));
                markRead();
            }
            return true;
        }
        // The bitmap is set only while touched and cleared on lift, so the view holds no picture
        // otherwise.
        if ((hasImage() || hasSticker()) && inside(mImageView, x, y)) {
            if (up) {
                mImageView.setImageBitmap(null);
            } else {
                mImageView.setImageBitmap(attachment.getBitmap());
                mediaViewed = true;
                markRead();
            }
            return true;
        }
        return false;
    }

    private static boolean inside(View view, int x, int y) {
        Rect rect = new Rect();
        // Compares raw screen coordinates with the view's visible rectangle; a hidden or fully
        // clipped view never matches.
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(rect) && rect.contains(x, y);
    }

    /** The text line (between line breaks) at the screen height y. */
    private int lineAt(int y) {
        Layout layout = mTextView.getLayout();
        if (layout == null) return 0;
        int[] at = new int[2];
        mTextView.getLocationOnScreen(at);
        // Makes y relative to the text's top, finds the wrapped display line there, and takes its
        // first character offset; heights above or below the text clamp to the first or last
        // display line.
        int offset = layout.getLineStart(layout.getLineForVertical(y - at[1] - mTextView.getTotalPaddingTop()));
        int line = 0;
        for (int i = 0; i < offset && i < text.length(); i++) {
            if (text.charAt(i) == '\n') line++;
        }
        return line;
    }

    private void playVideo() {
        // The player gets the bytes through the activity's VideoBytesHolder; a video attachment's
        // data must be a byte[] or this cast throws.
        new ViewModelProvider(requireActivity()).get(VideoBytesHolder.class).bytes = (byte[]) attachment.getData();
        mediaViewed = true;
        markRead();
        // Added over the whole content area under VIDEO_TAG, the tag consumeBackPress looks up.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new VideoPlayerFragment(), VIDEO_TAG).commit();
    }

    private void markRead() {
        // onReadMarked fires at most once per fragment instance, however much is viewed.
        if (!read) {
            read = true;
            listener.onReadMarked();
        }
        mWandTutorial.setVisibility(View.GONE);
    }

    /** Back closes the video player first. */
    public boolean consumeBackPress() {
        Fragment player = requireActivity().getSupportFragmentManager().findFragmentByTag(VIDEO_TAG);
        if (player == null) return false;
        requireActivity().getSupportFragmentManager().beginTransaction().remove(player).commit();
        return true;
    }

    /** Wipes the message from the screen, then runs the host's next step. */
    public void runWhenDone(Runnable next) {
        // Clearing the text and lines before refreshState leaves nothing to show or uncover, and
        // wiped hides both the content and the open button.
        wiped = true;
        text = "";
        textLines.clear();
        if (mContent != null) {
            mImageView.setImageBitmap(null);
            refreshState();
        }
        // Posted to the main looper, so next runs on the main thread after this call has returned.
        new Handler(Looper.getMainLooper()).post(next);
    }

    /** The bars above the message: the context bar gives way to the safety-code bar's state. */
    public void refreshBanners() {
        // Only hides the context bar and leaves the safety-code bar as it is.
        if (mConversationContextBar != null) mConversationContextBar.setVisibility(View.GONE);
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isUnread() {
        return !read;
    }

    public boolean hasText() {
        return text != null && !text.isEmpty();
    }

    private boolean isType(Attachment.Type type) {
        // False when there is no attachment, so every has* check below is false for a text-only
        // message.
        return attachment != null && attachment.getType() == type;
    }

    public boolean hasImage() {
        return isType(Attachment.Type.PHOTO);
    }

    public boolean hasVideo() {
        return isType(Attachment.Type.VIDEO);
    }

    public boolean hasSticker() {
        return isType(Attachment.Type.STICKER);
    }

    public boolean hasAudio() {
        return isType(Attachment.Type.AUDIO);
    }
}
