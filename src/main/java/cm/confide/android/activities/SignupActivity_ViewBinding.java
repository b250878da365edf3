/*
 * Connects the views of the signup layout to the SignupActivity fields and handlers, and later
 * disconnects them. The constructor looks up each required view by ID, assigns it to the matching
 * activity field, and attaches listeners that forward focus changes and button clicks to the
 * activity. The views that received listeners are kept so unbind can detach those listeners.
 * unbind clears every field it set, and it may run only once.
 */
package cm.confide.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import cm.confide.android.R;

import com.google.android.material.textfield.TextInputLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SignupActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, which is how a second unbind is detected.
   */
  public SignupActivity target;

  /**
   * These hold the views that received listeners, so unbind can remove those listeners later.
   */
  public View firstNameView;
  public View lastNameView;
  public View emailView;
  public View phoneView;
  public View signupButtonView;

  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with a message naming the field and method if the layout lacks this
    // ID. The four text fields are bound the same way, each with a focus listener.
    view = Utils.findRequiredView(source, R.id.firstname_text, "field 'mFirstNameText' and method 'onFocusChange'");
    target.mFirstNameText = Utils.castView(view, R.id.firstname_text, "field 'mFirstNameText'", EditText.class);
    firstNameView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        // Only the focus state is forwarded, so the activity cannot tell which field gained focus.
        target.onFocusChange(p1);
      }
    });
    target.mFirstNameLayout = Utils.findRequiredViewAsType(source, R.id.firstname_layout, "field 'mFirstNameLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.lastname_text, "field 'mLastNameText' and method 'onFocusChange'");
    target.mLastNameText = Utils.castView(view, R.id.lastname_text, "field 'mLastNameText'", EditText.class);
    lastNameView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    target.mLastNameLayout = Utils.findRequiredViewAsType(source, R.id.lastname_layout, "field 'mLastNameLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.email_text, "field 'mEmailText' and method 'onFocusChange'");
    target.mEmailText = Utils.castView(view, R.id.email_text, "field 'mEmailText'", EditText.class);
    emailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    target.mEmailLayout = Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'mEmailLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.phone_text, "field 'mPhoneText' and method 'onFocusChange'");
    target.mPhoneText = Utils.castView(view, R.id.phone_text, "field 'mPhoneText'", EditText.class);
    phoneView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    target.mPhoneLayout = Utils.findRequiredViewAsType(source, R.id.phone_layout, "field 'mPhoneLayout'", TextInputLayout.class);
    // The password fields are bound without listeners; their watchers and editor action are
    // attached in onCreate.
    target.mPasswordText = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPasswordText'", EditText.class);
    target.mPasswordLayout = Utils.findRequiredViewAsType(source, R.id.password_layout, "field 'mPasswordLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.signup_button, "field 'mSignupButton' and method 'signup'");
    target.mSignupButton = Utils.castView(view, R.id.signup_button, "field 'mSignupButton'", Button.class);
    signupButtonView = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks before signup runs, which
    // adds to the activity disabling the button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signup();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mSignupFormView = Utils.findRequiredView(source, R.id.signup_form, "field 'mSignupFormView'");
    target.mSignupStatusView = Utils.findRequiredView(source, R.id.signup_status, "field 'mSignupStatusView'");
  }

  @Override
  public void unbind() {
    SignupActivity target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Activity fields are nulled so that the activity no longer refers to the bound views.
    target.mFirstNameText = null;
    target.mFirstNameLayout = null;
    target.mLastNameText = null;
    target.mLastNameLayout = null;
    target.mEmailText = null;
    target.mEmailLayout = null;
    target.mPhoneText = null;
    target.mPhoneLayout = null;
    target.mPasswordText = null;
    target.mPasswordLayout = null;
    target.mSignupButton = null;
    target.toolbar = null;
    target.mSignupFormView = null;
    target.mSignupStatusView = null;

    // Listeners are detached so the views no longer refer back to the activity.
    firstNameView.setOnFocusChangeListener(null);
    firstNameView = null;
    lastNameView.setOnFocusChangeListener(null);
    lastNameView = null;
    emailView.setOnFocusChangeListener(null);
    emailView = null;
    phoneView.setOnFocusChangeListener(null);
    phoneView = null;
    signupButtonView.setOnClickListener(null);
    signupButtonView = null;
  }
}
