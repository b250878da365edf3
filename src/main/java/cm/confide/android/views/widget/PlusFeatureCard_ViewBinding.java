/*
 * Fills a PlusFeatureCard's title and subscribe-button fields from views found under a source
 * view, and nulls them on unbind; the stored target also marks whether binding is still active.
 */
package cm.confide.android.views.widget;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cm.confide.android.R;
import cm.confide.android.views.plus.PlusSubscribeButtons;

public class PlusFeatureCard_ViewBinding implements Unbinder {
  private PlusFeatureCard target;

  @UiThread
  public PlusFeatureCard_ViewBinding(PlusFeatureCard target, View source) {
    this.target = target;

    // A missing view, or one of the wrong type, makes this lookup throw, with the quoted field
    // name in the message.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.plusSubscribeButtons = Utils.findRequiredViewAsType(source, R.id.subscribe_buttons, "field 'plusSubscribeButtons'", PlusSubscribeButtons.class);
  }

  @Override
  public void unbind() {
    PlusFeatureCard target = this.target;
    // A second unbind call throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.plusSubscribeButtons = null;
  }
}
