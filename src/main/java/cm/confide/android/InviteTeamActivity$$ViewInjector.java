/*
 * Binds InviteTeamActivity's ten recipient fields and its two buttons by resource id, and attaches
 * click listeners to the buttons. Each lookup goes through findRequiredView with a description
 * that names the field, and for the buttons also the handler method. The action button gets a
 * CreateTeamClickListener and the skip button a SkipClickListener, and both listeners are built
 * from this injector and the activity.
 */
package cm.confide.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import common.ViewInjection;

import o.CreateTeamClickListener;
import o.SkipClickListener;

public class InviteTeamActivity$$ViewInjector<T extends InviteTeamActivity> implements ViewInjection.Injector<T> {
  @Override
  public final void inject(ViewInjection.Finder finder, Object target, KeyEvent.Callback source) {
    // The cast is to InviteTeamActivity rather than T, so a target of any other class fails here
    // with a ClassCastException before any view is looked up.
    InviteTeamActivity activity = (InviteTeamActivity) target;
    activity.mUser1Text = (AutoCompleteTextView) finder.findRequiredView(source, R.id.user1_text, "field 'mUser1Text'");
    activity.mUser2Text = (AutoCompleteTextView) finder.findRequiredView(source, R.id.user2_text, "field 'mUser2Text'");
    activity.mUser3Text = (AutoCompleteTextView) finder.findRequiredView(source, R.id.user3_text, "field 'mUser3Text'");
    activity.mUser4Text = (AutoCompleteTextView) finder.findRequiredView(source, R.id.user4_text, "field 'mUser4Text'");
    activity.mUser5Text = (AutoCompleteTextView) finder.findRequiredView(source, R.id.user5_text, "field 'mUser5Text'");
    activity.mUser6Text = (AutoCompleteTextView) finder.findRequiredView(source, R.id.user6_text, "field 'mUser6Text'");
    activity.mUser7Text = (AutoCompleteTextView) finder.findRequiredView(source, R.id.user7_text, "field 'mUser7Text'");
    activity.mUser8Text = (AutoCompleteTextView) finder.findRequiredView(source, R.id.user8_text, "field 'mUser8Text'");
    activity.mUser9Text = (AutoCompleteTextView) finder.findRequiredView(source, R.id.user9_text, "field 'mUser9Text'");
    activity.mUser10Text = (AutoCompleteTextView) finder.findRequiredView(source, R.id.user10_text, "field 'mUser10Text'");
    View view;
    // The button lookups use a plain View local so that one lookup serves both the typed field
    // assignment and setOnClickListener.
    view = finder.findRequiredView(source, R.id.invite_team_action_button, "field 'mActionButton' and method 'createTeam'");
    activity.mActionButton = (Button) view;
    view.setOnClickListener(new CreateTeamClickListener(this, activity));
    view = finder.findRequiredView(source, R.id.invite_team_skip_button, "field 'mSkipButton' and method 'skip'");
    activity.mSkipButton = (Button) view;
    view.setOnClickListener(new SkipClickListener(this, activity));
  }
}
