package common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import cm.confide.android.App;
import cm.confide.android.R;

/** Badges shown after a name. */
public final class BadgeSpans {
    private BadgeSpans() {
    }

    /** The badge of a certified user. */
    public static final class Certified {
        private Certified() {
        }

        /** Appends the badge (a space, then its image) to the name. */
        public static void apply(SpannableStringBuilder name) {
            name.append(" ");
            int start = name.length();
            name.append("*");
            name.setSpan(new ImageSpan(App.instance, R.drawable.badge_certified, ImageSpan.ALIGN_BASELINE),
                    start, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
