package cm.confide.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.viewpagerindicator.LinePageIndicator;

import o.ParallaxViewPager;
import common.ViewInjection;

/**
 * Binds the pager, its scrolling background and the page indicator. onCreate uses all three right
 * after inject, so activity_welcome must contain these ids.
 */
public class WelcomeActivity$$ViewInjector<T extends WelcomeActivity>
        implements ViewInjection.Injector<T>
{
    @Override
    public final void inject(ViewInjection.Finder finder, Object target, KeyEvent.Callback view)
    {
        WelcomeActivity activity = (WelcomeActivity) target;

        View found;

        found = finder.findRequiredView(view, R.id.pager, "field 'mViewPager'");
        activity.mViewPager = (ParallaxViewPager) found;

        found = finder.findRequiredView(view, R.id.pager_background, "field 'mPagerBackground'");
        activity.mPagerBackground = (HorizontalScrollView) found;

        found = finder.findRequiredView(view, R.id.page_indicator, "field 'mPageIndicator'");
        activity.mPageIndicator = (LinePageIndicator) found;
    }
}
