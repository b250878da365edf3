/*
 * Generic welcome page showing whatever layout it was created with. The layout id travels in the
 * arguments bundle, so it survives when the pager adapter rebuilds the page. Its skip handler
 * jumps the host pager to the last page.
 */
package cm.confide.android;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.ClickHandler;
import common.ViewInjection;

public class WelcomePageFragment extends Fragment
{
    public static WelcomePageFragment newInstance(int layout)
    {
        WelcomePageFragment fragment = new WelcomePageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("WELCOME_PAGE_LAYOUT_KEY", layout);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Arguments exist only when the fragment was made through newInstance.
        final int layout = getArguments().getInt("WELCOME_PAGE_LAYOUT_KEY");

        final View rootView = inflater.inflate(layout, container, false);
        ViewInjection.inject(this, rootView);

        return rootView;
    }

    @ClickHandler
    public void skip()
    {
        FragmentActivity activity = getActivity();
        // In any host other than WelcomeActivity, skip does nothing.
        if (activity instanceof WelcomeActivity)
        {
            ViewPager viewPager = ((WelcomeActivity) activity).mViewPager;
            // With five pages, count - 1 is index 4, the login and signup page. The scroll there
            // is animated.
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1, true);
        }
    }
}
