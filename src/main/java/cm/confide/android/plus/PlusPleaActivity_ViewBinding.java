/*
 * Binds three view fields and two click handlers of PlusPleaActivity to views in the given source
 * hierarchy, and unbind clears them once. The learn-more button is both a field and a click
 * target, so it is looked up once, cast for the field, and kept in learnMoreButtonView so its
 * listener can be removed later.
 */
package cm.confide.android.plus;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cm.confide.android.R;
import cm.confide.android.views.plus.PlusSubscribeButtons;

public class PlusPleaActivity_ViewBinding implements Unbinder {
  private PlusPleaActivity target;

  public PlusPleaActivity_ViewBinding(final PlusPleaActivity target, View source) {
    this.target = target;

    target.mFeaturesScrollView = Utils.findRequiredViewAsType(source, R.id.features_scroll_view, "field 'mFeaturesScrollView'", ScrollView.class);
    target.mPlusSubscribeButtons = Utils.findRequiredViewAsType(source, R.id.plus_subscribe_buttons, "field 'mPlusSubscribeButtons'", PlusSubscribeButtons.class);
    // A single lookup serves both uses, and the description names both the field and the method,
    // so a missing id reports both.
    View view = Utils.findRequiredView(source, R.id.learn_more_button, "field 'mLearnMoreButton' and method 'learnMore'");
    // castView throws when the view is not a Button, naming the field in the message.
    target.mLearnMoreButton = Utils.castView(view, R.id.learn_more_button, "field 'mLearnMoreButton'", Button.class);
    learnMoreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.learnMore();
      }
    });

    skipButtonView = Utils.findRequiredView(source, R.id.skip_button, "method 'skip'");
    skipButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
  }

  @Override
  public void unbind() {
    PlusPleaActivity target = this.target;
    // target is cleared before the fields, so a repeat call throws here and does not touch views
    // that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeaturesScrollView = null;
    target.mPlusSubscribeButtons = null;
    target.mLearnMoreButton = null;

    learnMoreButtonView.setOnClickListener(null);
    learnMoreButtonView = null;
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
  }

  /**
   * Kept only so that unbind can remove the click listeners.
   */
  private View learnMoreButtonView;
  private View skipButtonView;
}
