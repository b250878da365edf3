/*
 * Binds VerifyUserActivity's views and click handlers in whichever verify layout it inflated. The
 * email text, phone text and verification button are optional and stay null when absent. The help
 * button is required, and its description names both the field and help().
 */
package cm.confide.android;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import common.ViewInjection;

public class VerifyUserActivity$$ViewInjector<T extends VerifyUserActivity> implements ViewInjection.Injector<T> {
    @Override
    public final void inject(final ViewInjection.Finder finder, final T target, Object source) {
        target.mEmailText = (TextView) finder.findOptionalView(source,
                R.id.email_text);
        target.mPhoneText = (TextView) finder.findOptionalView(source,
                R.id.phone_text);
        View view = finder.findOptionalView(source, R.id.enter_verification_button);
        target.mEnterVerificationButton = (Button) view;
        // The click listener is attached only when the button was found, so
        // enterPhoneVerificationCode is wired only in a layout that has the button.
        if (view != null) {
            view.setOnClickListener(ViewInjection.click(target::enterPhoneVerificationCode));
        }
        view = finder.findRequiredView(source, R.id.help_button, "field 'mHelpButton' and method 'help'");
        target.mHelpButton = (Button) view;
        view.setOnClickListener(ViewInjection.click(target::help));
    }
}
