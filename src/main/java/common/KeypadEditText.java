package common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The keypad's hidden input: its cursor always stays after the last digit, so typing only adds to
 * the end and delete only takes the last digit.
 */
public class KeypadEditText extends AppCompatEditText {
    public KeypadEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSelectionChanged(int start, int end) {
        int length = getText() == null ? 0 : getText().length();
        if (start != length || end != length) {
            setSelection(length);
            return;
        }
        super.onSelectionChanged(start, end);
    }
}
