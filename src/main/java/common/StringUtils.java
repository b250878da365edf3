package common;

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
}
