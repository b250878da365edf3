package common;

import android.widget.EditText;

/**
 * String helpers of the model classes.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** True for null, empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** The field's text without leading and trailing whitespace. */
    public static String trimmedText(EditText field) {
        return field.getText().toString().trim();
    }

    /** A builder that starts with the two texts. */
    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
