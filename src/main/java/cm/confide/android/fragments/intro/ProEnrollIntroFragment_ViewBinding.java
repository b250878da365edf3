/*
 * Binds ProEnrollIntroFragment's next button, organization field and phone field from the inflated
 * layout. Each lookup throws when the id is missing or its view has the wrong type. unbind()
 * clears all three fields on the fragment and drops the target, so a second call throws
 * IllegalStateException.
 */
package cm.confide.android.fragments.intro;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cm.confide.android.R;

import o.ActionButton;

public class ProEnrollIntroFragment_ViewBinding<T extends ProEnrollIntroFragment> implements Unbinder {
  private T target;


  public ProEnrollIntroFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mNextActionButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'mNextActionButton'", ActionButton.class);
    target.mOrgNameEditText = Utils.findRequiredViewAsType(source, R.id.org_name, "field 'mOrgNameEditText'", EditText.class);
    target.mPhoneNumberEditText = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'mPhoneNumberEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNextActionButton = null;
    target.mOrgNameEditText = null;
    target.mPhoneNumberEditText = null;

    this.target = null;
  }
}
