/*
 * Connects the activity's ten invite fields and two buttons to views found under the given source,
 * and attaches button click listeners that hold both this binding and the activity. unbind
 * reverses this: it nulls every bound field, detaches both listeners and drops the target. A
 * second call to unbind therefore throws IllegalStateException.
 */
package cm.confide.android.activities.messaging;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cm.confide.android.R;

import o.CreateTeamClickListener;
import o.SkipClickListener;

public class InviteTeamActivity_ViewBinding<T extends InviteTeamActivity> implements Unbinder {
  private T target;

  private View actionView;

  private View skipView;

  public InviteTeamActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is missing or the view has another type; the description string
    // names the field in that error.
    target.mUser1Text = Utils.findRequiredViewAsType(source, R.id.invite_user1, "field 'mUser1Text'", AutoCompleteTextView.class);
    target.mUser2Text = Utils.findRequiredViewAsType(source, R.id.invite_user2, "field 'mUser2Text'", AutoCompleteTextView.class);
    target.mUser3Text = Utils.findRequiredViewAsType(source, R.id.invite_user3, "field 'mUser3Text'", AutoCompleteTextView.class);
    target.mUser4Text = Utils.findRequiredViewAsType(source, R.id.invite_user4, "field 'mUser4Text'", AutoCompleteTextView.class);
    target.mUser5Text = Utils.findRequiredViewAsType(source, R.id.invite_user5, "field 'mUser5Text'", AutoCompleteTextView.class);
    target.mUser6Text = Utils.findRequiredViewAsType(source, R.id.invite_user6, "field 'mUser6Text'", AutoCompleteTextView.class);
    target.mUser7Text = Utils.findRequiredViewAsType(source, R.id.invite_user7, "field 'mUser7Text'", AutoCompleteTextView.class);
    target.mUser8Text = Utils.findRequiredViewAsType(source, R.id.invite_user8, "field 'mUser8Text'", AutoCompleteTextView.class);
    target.mUser9Text = Utils.findRequiredViewAsType(source, R.id.invite_user9, "field 'mUser9Text'", AutoCompleteTextView.class);
    target.mUser10Text = Utils.findRequiredViewAsType(source, R.id.invite_user10, "field 'mUser10Text'", AutoCompleteTextView.class);
    // The view is found once, cast into mActionButton and kept in actionView so unbind can remove
    // its listener later.
    view = Utils.findRequiredView(source, R.id.invite_action, "field 'mActionButton' and method 'createTeam'");
    target.mActionButton = Utils.castView(view, R.id.invite_action, "field 'mActionButton'", Button.class);
    actionView = view;
    view.setOnClickListener(new CreateTeamClickListener(this, target));
    // The skip button follows the same pattern as the action button, with its view kept in
    // skipView.
    view = Utils.findRequiredView(source, R.id.invite_skip, "field 'mSkipButton' and method 'skip'");
    target.mSkipButton = Utils.castView(view, R.id.invite_skip, "field 'mSkipButton'", Button.class);
    skipView = view;
    view.setOnClickListener(new SkipClickListener(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUser1Text = null;
    target.mUser2Text = null;
    target.mUser3Text = null;
    target.mUser4Text = null;
    target.mUser5Text = null;
    target.mUser6Text = null;
    target.mUser7Text = null;
    target.mUser8Text = null;
    target.mUser9Text = null;
    target.mUser10Text = null;
    target.mActionButton = null;
    target.mSkipButton = null;

    // Listeners are replaced with null before the references are dropped, so the buttons stop
    // pointing at this binding and the activity.
    actionView.setOnClickListener(null);
    actionView = null;
    skipView.setOnClickListener(null);
    skipView = null;

    this.target = null;
  }
}
