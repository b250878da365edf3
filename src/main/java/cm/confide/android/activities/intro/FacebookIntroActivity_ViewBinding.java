/*
 * Attaches debouncing click listeners that call connect and skip on FacebookIntroActivity.
 * Construction fails if either button id is missing from the layout. Both button views are kept in
 * fields so unbind can remove their listeners.
 */
package cm.confide.android.activities.intro;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cm.confide.android.R;

public class FacebookIntroActivity_ViewBinding<T extends FacebookIntroActivity> implements Unbinder {
  private T target;

  private View view2131689631;

  private View view2131689632;

  public FacebookIntroActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnConnect, "method 'connect'");
    view2131689631 = view;
    view.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(View p0) {
        target.connect();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSkip, "method 'skip'");
    view2131689632 = view;
    view.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
  }

  /**
   * Clears both listeners and the target; a second call finds the target null and throws instead
   * of touching released views.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    view2131689631.setOnClickListener(null);
    view2131689631 = null;
    view2131689632.setOnClickListener(null);
    view2131689632 = null;

    this.target = null;
  }
}
