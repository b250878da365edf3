package cm.confide.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import common.ViewInjection;

/**
 * Binds both buttons and attaches a click listener to each one. Each listener is built from this
 * injector's target: it calls the fragment's handler.
 */
public class WelcomeLoginSignupFragment$$ViewInjector<T extends WelcomeLoginSignupFragment>
        implements ViewInjection.Injector<T>
{
    @Override
    public final void inject(ViewInjection.Finder finder, Object target, KeyEvent.Callback view)
    {
        WelcomeLoginSignupFragment fragment = (WelcomeLoginSignupFragment) target;

        View loginView;
        View signupView;
        loginView = finder.findRequiredView(view, R.id.login_button, "field 'mLoginButton' and method 'login'");
        fragment.mLoginButton = (Button) loginView;
        loginView.setOnClickListener(ViewInjection.click(fragment::login));

        signupView = finder.findRequiredView(view, R.id.signup_button, "field 'mSignupButton' and method 'signup'");
        fragment.mSignupButton = (Button) signupView;
        signupView.setOnClickListener(ViewInjection.click(fragment::signup));
    }
}
