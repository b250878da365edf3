/*
 * Binds SignupActivity's view fields to views found through the given Finder in source, and wires
 * the signup button to the activity's click handler. Every lookup except the logo is required, and
 * each gets a description naming the field, or the field and method, for the Finder to use when
 * that view is absent. The logo is looked up as optional, so mLogoChatBubble is left null when the
 * layout has no such view. The layout must already be set when this runs, as onCreate ensures by
 * calling setContentView first.
 */
package cm.confide.android;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import common.ViewInjection;

public class SignupActivity$$ViewInjector<T extends SignupActivity> implements ViewInjection.Injector<T> {
    @Override
    public final void inject(final ViewInjection.Finder finder, final T target, Object source) {
        target.mLogoChatBubble = (ImageView) finder.findOptionalView(source,
                R.id.logo_chat_bubble);
        target.mFirstNameText = (EditText) finder.findRequiredView(source,
                R.id.firstname_text, "field 'mFirstNameText'");
        target.mLastNameText = (EditText) finder.findRequiredView(source,
                R.id.lastname_text, "field 'mLastNameText'");
        target.mEmailText = (AutoCompleteTextView) finder.findRequiredView(
                source, R.id.email_text, "field 'mEmailText'");
        target.mPhoneText = (AutoCompleteTextView) finder.findRequiredView(
                source, R.id.phone_text, "field 'mPhoneText'");
        target.mPasswordText = (EditText) finder.findRequiredView(source,
                R.id.password_text, "field 'mPasswordText'");
        View view;
        // The found view is held in a local so that the same instance can be cast into
        // mSignupButton and also given the click listener.
        view = finder.findRequiredView(source, R.id.signup_button, "field 'mSignupButton' and method 'signup'");
        target.mSignupButton = (Button) view;
        // The listener calls the target activity's signup().
        view.setOnClickListener(ViewInjection.click(target::signup));
        target.mSignupFormView = finder.findRequiredView(source, R.id.signup_form,
                "field 'mSignupFormView'");
        target.mSignupStatusView = finder.findRequiredView(source, R.id.signup_status,
                "field 'mSignupStatusView'");
    }
}
