/*
 * Binds MultiRecipientPickerFragment's views. The constructor looks up the recipient text field,
 * the compose footer and the send button in the inflated layout, and sets a SendClickListener
 * holding this binding and the fragment as the button's click listener. unbind() reverses this
 * once: it clears the fragment's view fields and the click listener, and throws if called again.
 */
package cm.confide.android.fragments.intro;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cm.confide.android.R;

import o.SendClickListener;

public class MultiRecipientPickerFragment_ViewBinding<T extends MultiRecipientPickerFragment> implements Unbinder {
  private T target;

  private View viewSend;

  public MultiRecipientPickerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw when an id is missing from the layout or has the wrong type;
    // the quoted string names the field or method in that error.
    target.mRecipientText = Utils.findRequiredViewAsType(source, R.id.recipient_text, "field 'mRecipientText'", EditText.class);
    target.mComposeFooter = Utils.findRequiredView(source, R.id.compose_footer, "field 'mComposeFooter'");
    view = Utils.findRequiredView(source, R.id.send, "method 'send'");
    viewSend = view;
    view.setOnClickListener(new SendClickListener(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecipientText = null;
    target.mComposeFooter = null;

    // viewSend is kept only so the click listener can be detached here.
    viewSend.setOnClickListener(null);
    viewSend = null;

    this.target = null;
  }
}
