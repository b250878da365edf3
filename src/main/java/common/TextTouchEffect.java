package common;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Styles a button's text (style: a Typeface style, 1 = bold) and dims it while it is pressed.
 */
public class TextTouchEffect {
    @SuppressLint("ClickableViewAccessibility")
    public TextTouchEffect(final TextView view, int style) {
        view.setTypeface(Typeface.create(view.getTypeface(), style));
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) v.setAlpha(0.6f);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) v.setAlpha(1f);
            return false;
        });
    }
}
