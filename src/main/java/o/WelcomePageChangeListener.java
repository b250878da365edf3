/*
 * Acts only on page selection: landing on index 3 restarts the welcome activity's fade demo.
 * Scroll and scroll-state events are ignored.
 */
package o;

import androidx.viewpager.widget.ViewPager;

import cm.confide.android.WelcomeActivity;

/** Starts the disappearing-message demo when its page (the fourth) is selected. */
public class WelcomePageChangeListener implements ViewPager.OnPageChangeListener {
    private final WelcomeActivity activity;

    public WelcomePageChangeListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        WelcomeEphemeralFragment ephemeral = WelcomeActivity.getEphemeralFragment(activity);
        // Reselecting the page restarts the demo from full opacity; if the fragment is not there
        // yet, nothing happens.
        if (position == 3 && ephemeral != null) ephemeral.startDemo();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
