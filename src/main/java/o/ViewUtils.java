package o;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

/** The invite screens' field and button style: the app typeface; fields suggest from the first letter. */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void styleInput(AutoCompleteTextView view) {
        view.setTypeface(Typefaces.getDefault());
        view.setThreshold(1);
    }

    public static void styleButtons(TextView... buttons) {
        for (TextView button : buttons) button.setTypeface(Typefaces.getDefault());
    }
}
