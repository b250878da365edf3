package app.core;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

/**
 * Small helpers of the compose screens: theme colours, the add-friend text, and the argument checks.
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
    public static String buildAddFriendMessage(String email, String phone) {
        return email != null ? email : phone;
    }

    public static void checkArgument(boolean expression, String message) {
        Preconditions.checkArgument(expression, message);
    }

    public static <T> T checkNotNull(T reference) {
        return Preconditions.checkNotNull(reference);
    }

    public static <T> boolean anyMatch(Iterable<T> items, Predicate<? super T> predicate) {
        return Iterables.any(items, predicate);
    }

    public static <T> T findFirst(Iterable<? extends T> items, Predicate<? super T> predicate, T fallback) {
        return Iterables.find(items, predicate, fallback);
    }
}
