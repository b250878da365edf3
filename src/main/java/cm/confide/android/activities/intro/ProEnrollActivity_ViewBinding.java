/*
 * Sets ProEnrollActivity's mContainer from the layout's container view and fails at construction
 * if that view is missing. unbind clears that field and the target, and throws if called twice.
 */
package cm.confide.android.activities.intro;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cm.confide.android.R;

public class ProEnrollActivity_ViewBinding<T extends ProEnrollActivity> implements Unbinder {
  private T target;

  public ProEnrollActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContainer = null;

    this.target = null;
  }
}
