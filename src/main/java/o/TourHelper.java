/*
 * Shows a tooltip for a tour step at most once. A preference flag keyed by the step's name is
 * checked and set before anything is drawn. A styled TextView then appears in a popup below or
 * above the anchor once the anchor has been laid out, and tapping the tooltip dismisses it.
 */
package o;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cm.confide.android.App;

/** The first-use tour: a tooltip by its anchor, once per step (remembered in the app's preferences). */
public final class TourHelper {
    private TourHelper() {}

    public static void show(final View anchor, String text, TourStep step, TooltipPosition position,
                            TooltipAlignment alignment, TooltipStyle style, Activity activity) {
        String key = "tourShown_" + step.name();
        if (App.getPreferences().getBoolean(key, false)) return;
        // Saved before the popup is shown, so a step whose anchor has no window by then still
        // counts as shown and is never retried.
        App.getPreferences().edit().putBoolean(key, true).apply();
        TextView tip = new TextView(activity);
        tip.setText(text);
        // Padding is in raw pixels, not dp.
        tip.setPadding(24, 16, 24, 16);
        tip.setTextColor(style == TooltipStyle.LIGHT ? Color.BLACK : Color.WHITE);
        tip.setBackgroundColor(style == TooltipStyle.LIGHT ? Color.WHITE : Color.DKGRAY);
        final PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        tip.setOnClickListener(v -> popup.dismiss());
        // Posted to run after the anchor's pending layout, when its height is known.
        anchor.post(() -> {
            if (anchor.getWindowToken() == null) return;
            int gravity = alignment == TooltipAlignment.START ? Gravity.START : alignment == TooltipAlignment.END ? Gravity.END : Gravity.CENTER_HORIZONTAL;
            // For TOP the popup is moved up from its spot below the anchor by twice the anchor's
            // height; a 48px anchor gives a y offset of -96px.
            popup.showAsDropDown(anchor, 0, position == TooltipPosition.TOP ? -2 * anchor.getHeight() : 0, gravity);
        });
    }
}
