/*
 * Attaches FacebookIntroActivity's connect and skip methods to its two intro buttons. Both views
 * are required, and neither is kept in a field.
 */
package cm.confide.android;

import android.view.KeyEvent;

import common.ViewInjection;

public class FacebookIntroActivity$$ViewInjector<T extends FacebookIntroActivity> implements ViewInjection.Injector<T>
{
    @Override
    public final void inject(ViewInjection.Finder finder, Object target, KeyEvent.Callback source)
    {
        FacebookIntroActivity activity = (FacebookIntroActivity) target;
        (finder.findRequiredView(source, R.id.intro_facebook_connect_button, "method 'connect'"))
                .setOnClickListener(ViewInjection.click(activity::connect));
        (finder.findRequiredView(source, R.id.intro_facebook_skip_button, "method 'skip'"))
                .setOnClickListener(ViewInjection.click(activity::skip));
    }
}
