/*
 * Binds only the optional skip button. Layouts without skip_button get nothing, and when the
 * button is present, a click calls the fragment's skip.
 */
package cm.confide.android;

import android.view.KeyEvent;
import android.view.View;

import common.ViewInjection;

public class WelcomePageFragment$$ViewInjector<T extends WelcomePageFragment>
        implements ViewInjection.Injector<T>
{
    @Override
    public final void inject(ViewInjection.Finder finder, final Object target, KeyEvent.Callback view)
    {
        final WelcomePageFragment fragment = (WelcomePageFragment) target;

        View skipView = finder.findOptionalView(view, R.id.skip_button);

        if (skipView != null)
        {
            skipView.setOnClickListener(ViewInjection.click(fragment::skip));
        }
    }
}
