/*
 * Casts the target to KeypadActivity and looks up each view by id through findRequiredView, with a
 * description naming the field it fills. The resend button's listener comes from
 * ViewInjection.click, given a method reference bound to that activity instance.
 */
package cm.confide.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import common.KeypadEditText;
import common.ViewInjection;

/**
 * Binds KeypadActivity's digit boxes, hidden input and resend button by id. Only the resend button
 * gets a click listener, which calls promptToResendVerificationTextMessage.
 */
public class KeypadActivity$$ViewInjector<T extends KeypadActivity> implements ViewInjection.Injector<T> {
  @Override
  public final void inject(ViewInjection.Finder finder, Object target, KeyEvent.Callback source) {
    KeypadActivity activity = (KeypadActivity) target;
    activity.mKey1 = (EditText) finder.findRequiredView(source, R.id.keypad_key1, "field 'mKey1'");
    activity.mKey2 = (EditText) finder.findRequiredView(source, R.id.keypad_key2, "field 'mKey2'");
    activity.mKey3 = (EditText) finder.findRequiredView(source, R.id.keypad_key3, "field 'mKey3'");
    activity.mKey4 = (EditText) finder.findRequiredView(source, R.id.keypad_key4, "field 'mKey4'");
    activity.mKey5 = (EditText) finder.findRequiredView(source, R.id.keypad_key5, "field 'mKey5'");
    activity.mKey6 = (EditText) finder.findRequiredView(source, R.id.keypad_key6, "field 'mKey6'");
    // mKeypadText is the one view cast to KeypadEditText, and it holds the raw code input that
    // KeypadActivity reads.
    activity.mKeypadText = (KeypadEditText) finder.findRequiredView(source, R.id.keypad_text, "field 'mKeypadText'");
    View view;
    view = finder.findRequiredView(source, R.id.resend_verification_button, "field 'mResendVerificationButton' and method 'promptToResendVerificationTextMessage'");
    activity.mResendVerificationButton = (Button) view;
    view.setOnClickListener(ViewInjection.click(activity::promptToResendVerificationTextMessage));
  }
}
