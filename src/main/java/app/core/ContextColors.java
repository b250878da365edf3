package app.core;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

/** Colour resources of a context. */
public final class ContextColors {
    private ContextColors() {
    }

    public static ColorStateList stateList(Context context, int colorRes) {
        return ContextCompat.getColorStateList(context, colorRes);
    }
}
