package common;

import android.graphics.Typeface;
import android.widget.TextView;

/** The fonts of the older screens' form fields and shown values. */
public final class TextStyles {
    private TextStyles() {
    }

    public static final class Fonts {
        private Fonts() {
        }

        /** Input fields: the light sans-serif face. */
        public static void styleInputs(TextView... views) {
            for (TextView view : views) view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }

        /** A value shown to the user (an address being verified): bold. */
        public static void styleValue(TextView view) {
            view.setTypeface(Typeface.create(view.getTypeface(), Typeface.BOLD));
        }
    }
}
