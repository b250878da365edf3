/*
 * Binds the swipe_text view in the inflated layout to the fragment's mSwipeTextView field; the
 * last argument names that field.
 */
package cm.confide.android;

import android.widget.TextView;

import common.ViewInjection;

public class WelcomeWandFragment$$ViewInjector<T extends WelcomeWandFragment> implements ViewInjection.Injector<T> {
  @Override
  public final void inject(ViewInjection.Finder finder, T target, Object source) {
    target.mSwipeTextView = (TextView) finder.findRequiredView(source, R.id.swipe_text, "field 'mSwipeTextView'");
  }
}
