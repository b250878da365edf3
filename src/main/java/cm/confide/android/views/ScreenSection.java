package cm.confide.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A part of a layout that two screens share, shown only in the screen whose class its tag names.
 * activity_invite_team holds the views of the newer and of the older invite screen, each under its
 * own ids, and each screen sees only its own.
 */
public class ScreenSection extends LinearLayout {
    public ScreenSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        setVisibility(context.getClass().getName().equals(getTag()) ? VISIBLE : GONE);
    }
}
