/*
 * Attaches a click listener for the fragment to the layout's fab view, and clears it again on
 * unbind. The target and view are held only between those two calls.
 */
package cm.confide.android.fragments.messaging;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cm.confide.android.R;
import common.ComposeClickListener;

public class ComposeButtonFragment_ViewBinding<T extends ComposeButtonFragment> implements Unbinder {
  private T target;

  private View composeView;

  public ComposeButtonFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id, and names the compose method in the message.
    view = Utils.findRequiredView(source, R.id.fab, "method 'compose'");
    composeView = view;
    view.setOnClickListener(new ComposeClickListener(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    composeView.setOnClickListener(null);
    composeView = null;

    this.target = null;
  }
}
