/*
 * Hooks ComposeSuccessActivity's done button to done() through a debouncing click listener, and
 * fails at construction if the layout has no done_btn. The button view is kept so unbind can
 * remove its listener. unbind then drops the target, and a second call throws
 * IllegalStateException.
 */
package cm.confide.android.activities.intro;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cm.confide.android.R;

public class ComposeSuccessActivity_ViewBinding<T extends ComposeSuccessActivity> implements Unbinder {
  private T target;

  private View view2131689626;

  public ComposeSuccessActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.done_btn, "method 'done'");
    view2131689626 = view;
    view.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    view2131689626.setOnClickListener(null);
    view2131689626 = null;

    this.target = null;
  }
}
