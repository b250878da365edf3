/*
 * Wires the passcode screen's layout to PasscodeActivity. inject looks up each view in source by
 * its resource id, casts it to the type of the matching activity field and stores it there. For
 * the ten digit buttons, the delete button and the logout button, it also attaches a click
 * listener built by ViewInjection.click around the activity's handler method. Lookups read views
 * from source, so the layout must already be inflated into it. PasscodeActivity sets its content
 * view before calling ViewInjection.inject, and its onCreate then uses these fields, such as
 * mTitleText and the four digit indicators.
 */
package cm.confide.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import common.ViewInjection;

public class PasscodeActivity$$ViewInjector<T extends PasscodeActivity> implements ViewInjection.Injector<T> {
  @Override public final void inject(final ViewInjection.Finder finder, Object target, KeyEvent.Callback source) {
    // target is cast straight to PasscodeActivity rather than to T, so a non-matching object fails
    // here with ClassCastException before any field is set.
    PasscodeActivity activity = (PasscodeActivity) target;
    activity.mTitleText = (TextView) finder.findRequiredView(source, R.id.title_text, "field 'mTitleText'");
    // Kept as a plain View with no cast, because shakeDigits only reads its width and animates its
    // translationX.
    activity.mDigitsLayout = finder.findRequiredView(source, R.id.digits_layout, "field 'mDigitsLayout'");
    activity.mDigit1 = (TextView) finder.findRequiredView(source, R.id.digit1, "field 'mDigit1'");
    activity.mDigit2 = (TextView) finder.findRequiredView(source, R.id.digit2, "field 'mDigit2'");
    activity.mDigit3 = (TextView) finder.findRequiredView(source, R.id.digit3, "field 'mDigit3'");
    activity.mDigit4 = (TextView) finder.findRequiredView(source, R.id.digit4, "field 'mDigit4'");
    // One local is reused for each button, so the same found view gets both the field cast and the
    // listener.
    View view;
    view = finder.findRequiredView(source, R.id.button1, "field 'mButton1' and method 'passcodeButton1'");
    activity.mButton1 = (Button) view;
    // Each listener calls the activity's click handler. The field is assigned before the listener
    // is attached.
    view.setOnClickListener(ViewInjection.click(activity::passcodeButton1));
    view = finder.findRequiredView(source, R.id.button2, "field 'mButton2' and method 'passcodeButton2'");
    activity.mButton2 = (Button) view;
    view.setOnClickListener(ViewInjection.click(activity::passcodeButton2));
    view = finder.findRequiredView(source, R.id.button3, "field 'mButton3' and method 'passcodeButton3'");
    activity.mButton3 = (Button) view;
    view.setOnClickListener(ViewInjection.click(activity::passcodeButton3));
    view = finder.findRequiredView(source, R.id.button4, "field 'mButton4' and method 'passcodeButton4'");
    activity.mButton4 = (Button) view;
    view.setOnClickListener(ViewInjection.click(activity::passcodeButton4));
    view = finder.findRequiredView(source, R.id.button5, "field 'mButton5' and method 'passcodeButton5'");
    activity.mButton5 = (Button) view;
    view.setOnClickListener(ViewInjection.click(activity::passcodeButton5));
    view = finder.findRequiredView(source, R.id.button6, "field 'mButton6' and method 'passcodeButton6'");
    activity.mButton6 = (Button) view;
    view.setOnClickListener(ViewInjection.click(activity::passcodeButton6));
    view = finder.findRequiredView(source, R.id.button7, "field 'mButton7' and method 'passcodeButton7'");
    activity.mButton7 = (Button) view;
    view.setOnClickListener(ViewInjection.click(activity::passcodeButton7));
    view = finder.findRequiredView(source, R.id.button8, "field 'mButton8' and method 'passcodeButton8'");
    activity.mButton8 = (Button) view;
    view.setOnClickListener(ViewInjection.click(activity::passcodeButton8));
    view = finder.findRequiredView(source, R.id.button9, "field 'mButton9' and method 'passcodeButton9'");
    activity.mButton9 = (Button) view;
    view.setOnClickListener(ViewInjection.click(activity::passcodeButton9));
    view = finder.findRequiredView(source, R.id.button0, "field 'mButton0' and method 'passcodeButton0'");
    activity.mButton0 = (Button) view;
    view.setOnClickListener(ViewInjection.click(activity::passcodeButton0));
    view = finder.findRequiredView(source, R.id.delete_button, "field 'mButtonDelete' and method 'passcodeButtonDelete'");
    // Cast to ImageButton, not Button; processInput shows it only once at least one digit has been
    // entered.
    activity.mButtonDelete = (ImageButton) view;
    view.setOnClickListener(ViewInjection.click(activity::passcodeButtonDelete));
    // The listener is attached in every mode, but onCreate hides this button with GONE unless the
    // mode is AUTHENTICATE_USER, so taps reach logout only in that mode.
    view = finder.findRequiredView(source, R.id.logout_button, "field 'mButtonLogout' and method 'logout'");
    activity.mButtonLogout = (Button) view;
    view.setOnClickListener(ViewInjection.click(activity::logout));
  }
}
