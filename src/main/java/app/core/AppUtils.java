package app.core;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Small helpers of the compose screens: theme colours and the add-friend address.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /** The colour of a theme attribute, as the view's context resolves it. */
    public static int themeColor(View view, int attr) {
        return themeColorOr(view.getContext(), attr, 0);
    }

    /** The colour of a theme attribute, or the fallback where the theme doesn't set it. */
    public static int themeColorOr(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return fallback;
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    /** The address that an add-friend attempt used: the email, else the phone number. */
    public static String addFriendAddress(String email, String phone) {
        return email != null ? email : phone;
    }
}
