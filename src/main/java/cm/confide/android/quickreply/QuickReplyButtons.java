/*
 * Builds a horizontal row with one button per string in REPLIES, each taking an equal share of the
 * width. A tap passes the button's shown text to the listener set through setOnSelectionListener.
 * Taps are ignored while no listener is set or while the row itself is not clickable, so
 * setClickable(false) on the row turns all replies off.
 */
package cm.confide.android.quickreply;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import cm.confide.android.R;

/** A row of ready-made replies; a tap hands its text to the listener while the row is clickable. */
public class QuickReplyButtons extends LinearLayout {
    public interface Listener {
        void onQuickReply(String message);
    }

    /**
     * Buttons are added in this order, from left to right.
     */
    private static final int[] REPLIES = {R.string.quick_reply_1, R.string.quick_reply_2, R.string.quick_reply_3};

    private Listener listener;

    public QuickReplyButtons(Context context) {
        this(context, null);
    }

    public QuickReplyButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int reply : REPLIES) {
            final Button button = new Button(context);
            button.setText(reply);
            button.setOnClickListener(v -> {
                if (listener != null && isClickable()) {
                    // The resolved text on the button is sent, not its resource id, so the
                    // listener gets the exact wording shown.
                    listener.onQuickReply(button.getText().toString());
                }
            });
            // A width of 0 with weight 1 gives each of the three buttons a third of the row.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The row starts clickable, so taps are forwarded until the row is made unclickable.
        setClickable(true);
    }

    public void setOnSelectionListener(Listener listener) {
        this.listener = listener;
    }
}
