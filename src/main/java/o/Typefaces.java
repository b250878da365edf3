/*
 * Supplies the platform's default typeface, which ViewUtils sets on invite fields and buttons.
 */
package o;

import android.graphics.Typeface;

/** The app's text typeface. */
public final class Typefaces {
    private Typefaces() {
    }

    public static Typeface getDefault() {
        return Typeface.DEFAULT;
    }
}
