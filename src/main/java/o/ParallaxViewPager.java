package o;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that scrolls its parallax views (e.g. a wide background) along with its pages, each
 * across its own scroll range from the first page to the last.
 */
public class ParallaxViewPager extends ViewPager {
    public final List<View> parallaxViews = new ArrayList<>();

    public ParallaxViewPager(Context context) {
        super(context);
    }

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        int pages = getAdapter() == null ? 0 : getAdapter().getCount() - 1;
        if (pages <= 0) return;
        for (View view : parallaxViews) {
            View content = view instanceof android.view.ViewGroup && ((android.view.ViewGroup) view).getChildCount() > 0
                    ? ((android.view.ViewGroup) view).getChildAt(0) : view;
            int range = Math.max(0, content.getWidth() - view.getWidth());
            view.scrollTo(Math.round(range * (position + offset) / pages), 0);
        }
    }
}
