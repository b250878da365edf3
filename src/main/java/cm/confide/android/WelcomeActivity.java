/*
 * Runs the onboarding pager. WelcomePage fixes the order of five pages, and the adapter builds a
 * fragment for each one. The adapter keeps references to the wand and ephemeral fragments in the
 * activity, where touch dispatch and the static accessor reach them. Those references are saved
 * and restored through the FragmentManager. onCreate binds views, attaches the adapter, sizes the
 * indicator and listens for page changes. Back steps to the previous page, or sets
 * App.welcomeCancelled on the first page.
 */
package cm.confide.android;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.viewpagerindicator.LinePageIndicator;

import java.lang.reflect.Field;

import app.core.BaseActivity;
import common.InjectedView;
import common.ViewInjection;
import o.ParallaxViewPager;
import o.WelcomeEphemeralFragment;
import o.WelcomePageChangeListener;

public class WelcomeActivity extends BaseActivity
{
    /**
     * These are the bundle keys for the two fragment references that are saved and restored.
     */
    private static String wandStateKey = "WAND_FRAGMENT_STATE";
    private static String ephemeralStateKey = "EPHEMERAL_FRAGMENT_STATE";

    @InjectedView HorizontalScrollView mPagerBackground;
    @InjectedView public ParallaxViewPager mViewPager;
    @InjectedView LinePageIndicator mPageIndicator;
    private WelcomeWandFragment wandFragment;
    private WelcomeEphemeralFragment ephemeralFragment;

    public static WelcomeEphemeralFragment getEphemeralFragment(WelcomeActivity activity)
    {
        return activity.ephemeralFragment;
    }

    public static final class WelcomePage
    {
        // Pages in display order: about, encrypted, wand, ephemeral, login/signup
        private static final int[] pageTypes = new int[]{1, 2, 3, 4, 5};

        /**
         * A copy is returned, so callers cannot reorder the table. getItem and getCount both read
         * it.
         */
        public static int[] getPageTypes()
        {
            int[] retVal = new int[pageTypes.length];
            System.arraycopy(pageTypes, 0, retVal, 0, pageTypes.length);
            return retVal;
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy pages and save their state. getItem runs again when a
     * page is rebuilt, which replaces the activity's references.
     */
    final class WelcomePagerAdapter extends FragmentStatePagerAdapter
    {
        private WelcomeActivity activity;

        public WelcomePagerAdapter(FragmentManager fm)
        {
            super(fm);
            this.activity = WelcomeActivity.this;
        }

        /**
         * Reflection reads Fragment's private mSavedFragmentState and sets its class loader before
         * the bundle is unparceled. Any reflection failure is swallowed and the fragment is
         * returned unchanged.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // Give the restored fragment state the class loader of the support library
            Object obj = super.instantiateItem(container, position);
            try {
                Field field = Fragment.class.getDeclaredField("mSavedFragmentState");
                field.setAccessible(true);
                Bundle savedFragmentState = (Bundle) field.get(obj);
                if (savedFragmentState != null) {
                    savedFragmentState.setClassLoader(Fragment.class.getClassLoader());
                }
            } catch (Exception e) {}
            return obj;
        }

        @Override
        public final Fragment getItem(int position)
        {
            // Position indexes the page table. For example, position 2 gives type 3, the wand
            // page.
            int page = WelcomePage.getPageTypes()[position];
            switch (page)
            {
                case 1:
                    return WelcomePageFragment.newInstance(R.layout.fragment_welcome_about);

                case 2:
                    return WelcomePageFragment.newInstance(R.layout.fragment_welcome_encrypted);

                case 3:
                    activity.wandFragment = new WelcomeWandFragment();
                    return activity.wandFragment;

                case 4:
                    activity.ephemeralFragment = new WelcomeEphemeralFragment();
                    // This returns, through the accessor, the fragment just stored.
                    return getEphemeralFragment(activity);

                case 5:
                    return new WelcomeLoginSignupFragment();

                default:
                    // This is reached only by a type outside 1 to 5.
                    throw new IllegalArgumentException("Unknown/unimplemented item");
            }
        }

        @Override
        public final int getCount()
        {
            return WelcomePage.getPageTypes().length;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshState();
    }

    /** Back on the screen (e.g. from a cancelled login), the current page's demo starts again. */
    private void refreshState()
    {
        // The listener's onPageSelected is called directly with the current index, as if that page
        // had just been selected.
        new WelcomePageChangeListener(this).onPageSelected(mViewPager.getCurrentItem());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        // inject must run before the m fields below are used.
        ViewInjection.inject(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setElevation(0);
        }

        mViewPager.parallaxViews.add(mPagerBackground);

        // fragmentManager is the inherited field. onSaveInstanceState compares fragments against
        // it.
        mViewPager.setAdapter(new WelcomePagerAdapter(fragmentManager));
        mPageIndicator.setViewPager(mViewPager);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayW = displayMetrics.widthPixels;
        // The width is divided by one more than the page count, using integer division. For
        // example, 1080 px / 6 gives 180 px per line.
        mPageIndicator.setLineWidth(displayW / (mViewPager.getAdapter().getCount() + 1));

        // Page changes are observed through the indicator, which was bound to the pager just
        // above.
        mPageIndicator.setOnPageChangeListener(new WelcomePageChangeListener(this));

        if (savedInstanceState != null)
        {
            FragmentManager m = fragmentManager;
            wandFragment = (WelcomeWandFragment) m.getFragment(savedInstanceState, wandStateKey);
            ephemeralFragment = (WelcomeEphemeralFragment) m.getFragment(savedInstanceState, ephemeralStateKey);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        FragmentManager m = fragmentManager;
        // putFragment requires a fragment attached to this manager, so each reference is saved
        // only when its manager matches.
        if (wandFragment != null && m == wandFragment.getFragmentManager()) { m.putFragment(outState, wandStateKey, wandFragment); }
        if (ephemeralFragment != null && m == ephemeralFragment.getFragmentManager()) { m.putFragment(outState, ephemeralStateKey, ephemeralFragment); }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        if (mViewPager.getCurrentItem() > 0)
        {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        }
        else
        {
            // The flag is set before super finishes the activity.
            App.welcomeCancelled = true;
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // On the wand page, let the wand demo handle the touch first
        if (mViewPager.getCurrentItem() == 2 && wandFragment != null) {
            if (wandFragment.messageFragment.handleTouch(ev)) return true;
        }

        return super.dispatchTouchEvent(ev);
    }
}
