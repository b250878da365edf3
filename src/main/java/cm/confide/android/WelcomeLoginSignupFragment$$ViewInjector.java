package cm.confide.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import o.LoginClickListener;
import o.SignupClickListener;
import o.ViewInjection;

/**
 * Binds both buttons and attaches a click listener to each one. Each listener is built from this
 * injector and the target fragment.
 */
public class WelcomeLoginSignupFragment$$ViewInjector<T extends WelcomeLoginSignupFragment>
        implements ViewInjection.Injector<T>
{
    @Override
    public final void inject(ViewInjection.Finder finder, Object target, KeyEvent.Callback view)
    {
        WelcomeLoginSignupFragment tGarget = (WelcomeLoginSignupFragment) target;

        View loginView;
        View signupView;
        loginView = (View) finder.findRequiredView(view, R.id.login_button, "field 'mLoginButton' and method 'login'");
        tGarget.mLoginButton = (Button) ViewInjection.Finder.castView(loginView);
        loginView.setOnClickListener(new LoginClickListener(this, tGarget));

        signupView = (View) finder.findRequiredView(view, R.id.signup_button, "field 'mSignupButton' and method 'signup'");
        tGarget.mSignupButton = (Button) ViewInjection.Finder.castView(signupView);
        signupView.setOnClickListener(new SignupClickListener(this, tGarget));
    }
}
