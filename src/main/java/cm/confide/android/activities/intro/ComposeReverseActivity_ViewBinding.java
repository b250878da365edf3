/*
 * Connects ComposeReverseActivity's fields to its layout views and routes skip and send clicks to
 * handleBack and send. The constructor looks each view up by id and fails if the layout lacks one.
 * The two clickable views are kept in fields so unbind can detach their listeners. unbind clears
 * the target's view fields, removes both listeners and drops the target, so a second call throws.
 */
package cm.confide.android.activities.intro;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cm.confide.android.R;

public class ComposeReverseActivity_ViewBinding<T extends ComposeReverseActivity> implements Unbinder {
  private T target;

  private View view2131689624;

  private View view2131689613;

  public ComposeReverseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mMessageText = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'mMessageText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.skip_btn, "field 'mSkipButton' and method 'handleBack'");
    target.mSkipButton = Utils.castView(view, R.id.skip_btn, "field 'mSkipButton'", Button.class);
    view2131689624 = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a fast double
    // tap on skip does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(View p0) {
        target.handleBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'mSendButton' and method 'send'");
    target.mSendButton = Utils.castView(view, R.id.send_btn, "field 'mSendButton'", ImageView.class);
    view2131689613 = view;
    view.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMessageText = null;
    target.mSkipButton = null;
    target.mSendButton = null;

    view2131689624.setOnClickListener(null);
    view2131689624 = null;
    view2131689613.setOnClickListener(null);
    view2131689613 = null;

    this.target = null;
  }
}
