/*
 * Binds ProEnrollInviteFragment's next button, invite edit field and list from the inflated
 * layout. A lookup throws when an id is missing or its view has the wrong type. unbind() nulls
 * those three fields on the fragment and drops the target, so any second call throws
 * IllegalStateException.
 */
package cm.confide.android.fragments.intro;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cm.confide.android.R;

import o.ActionButton;
import o.InviteEditText;

public class ProEnrollInviteFragment_ViewBinding<T extends ProEnrollInviteFragment> implements Unbinder {
  private T target;

  public ProEnrollInviteFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mNextActionButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'mNextActionButton'", ActionButton.class);
    target.mInviteEditText = Utils.findRequiredViewAsType(source, R.id.invite_edit, "field 'mInviteEditText'", InviteEditText.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNextActionButton = null;
    target.mInviteEditText = null;
    target.mListView = null;

    this.target = null;
  }
}
