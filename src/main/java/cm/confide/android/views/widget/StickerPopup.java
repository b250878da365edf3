/*
 * Builds a bottom-anchored popup in code: a "get stickers" button above a four-column grid with
 * one image per name in STICKERS. Taps on a sticker or on the button go to the public listener.
 * The listener may be null, in which case taps are ignored. show() pads the root view by the popup
 * height so its content sits above the panel. SoftInputResultReceiver defers show() until the
 * keyboard request is answered, on the main thread.
 */
package cm.confide.android.views.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Arrays;
import java.util.List;

import app.core.Attachments;
import cm.confide.android.R;

/**
 * The sticker picker: a panel of the app's stickers over the lower part of the screen (where the
 * keyboard was), the root view padded by its height. Without stickers allowed it also offers
 * getting them.
 */
public class StickerPopup extends PopupWindow {
    /** The app's stickers: drawable sticker_<name> each. */
    public static final List<String> STICKERS = Arrays.asList("heart", "smile", "star", "thumbs_up");

    public Listener listener;
    private final View root;
    private final Button getStickersButton;

    public StickerPopup(Activity activity, View root, boolean allowed) {
        super(activity);
        this.root = root;
        // This single dimension sets the popup height, the root's bottom padding in show() and
        // each sticker cell's size.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.sticker_popup_height);
        setHeight(height);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.sticker_popup_background);
        getStickersButton = new Button(activity);
        getStickersButton.setText(R.string.sticker_get_stickers);
        getStickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onStickersRequested();
            }
        });
        content.addView(getStickersButton);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(4);
        // Each cell is a third of the panel height. For example, a 300 px panel gives 100 px
        // squares. With four columns, the four stickers fill one row.
        int size = height / 3;
        for (final String name : STICKERS) {
            ImageView sticker = new ImageView(activity);
            sticker.setImageBitmap(Attachments.stickerBitmap(activity, name));
            sticker.setContentDescription(name);
            sticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onStickerPicked(name);
                }
            });
            grid.addView(sticker, new ViewGroup.LayoutParams(size, size));
        }
        content.addView(grid);
        setContentView(content);
        // The button shows only when stickers are not allowed. Callers can flip this later without
        // rebuilding the popup.
        setAllowed(allowed);
    }

    public void setAllowed(boolean allowed) {
        getStickersButton.setVisibility(allowed ? View.GONE : View.VISIBLE);
    }

    /** Shows the panel at the bottom of the root view. */
    public void show() {
        // showAtLocation needs the root to be attached to a window, and a null token means it is
        // not. The isShowing check stops a second call from padding again or showing twice.
        if (!isShowing() && root.getWindowToken() != null) {
            root.setPadding(0, 0, 0, getHeight());
            showAtLocation(root, Gravity.BOTTOM, 0, 0);
        }
    }

    public interface Listener {
        void onStickerPicked(String stickerName);

        void onStickersRequested();
    }

    /** Opens the panel once the keyboard has answered the request to show. */
    public static class SoftInputResultReceiver extends ResultReceiver {
        private final StickerPopup popup;

        public SoftInputResultReceiver(StickerPopup popup) {
            // The main-looper handler delivers onReceiveResult on the UI thread, where the popup
            // may be shown.
            super(new Handler(Looper.getMainLooper()));
            this.popup = popup;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The result code is ignored, so any answer from the keyboard opens the panel.
            popup.show();
        }
    }
}
