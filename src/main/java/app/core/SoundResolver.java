package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Small helpers of the screens.
 */
public final class SoundResolver {
    private SoundResolver() {
    }

    /** Moves the focus to the first of the fields that is empty; none when all are filled. */
    public static void focusFirstEmpty(EditText... fields) {
        for (EditText field : fields) {
            if (field.getText().length() == 0) {
                field.requestFocus();
                return;
            }
        }
    }

    /** Hides the soft keyboard from the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** The length of a name as the user sees it: characters (code points), not UTF-16 units. */
    public static int measureLength(String text) {
        return text.codePointCount(0, text.length());
    }
}
