/*
 * Wires the done button's click to ComposeSuccessActivity.done. Unlike the other injectors it
 * stores no field, because the activity needs only the click.
 */
package cm.confide.android;

import android.view.KeyEvent;

import common.ViewInjection;

public class ComposeSuccessActivity$$ViewInjector<T extends ComposeSuccessActivity> implements ViewInjection.Injector<T>
{
    @Override
    public final void inject(ViewInjection.Finder finder, Object target, KeyEvent.Callback source)
    {
        ComposeSuccessActivity activity = (ComposeSuccessActivity) target;
        (finder.findRequiredView(source, R.id.done_button, "method 'done'")).setOnClickListener(ViewInjection.click(activity::done));
    }
}
