/*
 * Wires the grant and skip views of a ContactPermissionActivity's layout to click listeners, and
 * removes those listeners on unbind. The constructor looks up both required views in the source
 * view and keeps references to them, so that unbind can clear their listeners later. Unbind may
 * run only once, because a second call finds the target already cleared and throws.
 */
package cm.confide.android.activities.intro;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cm.confide.android.R;

import app.ContactPermissionGrantListener;
import app.ContactPermissionSkipListener;

public class ContactPermissionActivity_ViewBinding implements Unbinder {
	private ContactPermissionActivity target;

	private View viewGrant;

	private View viewSkip;

	public ContactPermissionActivity_ViewBinding (final ContactPermissionActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.grant_permission, "method 'grant'");
		viewGrant = view;
		view.setOnClickListener(new ContactPermissionGrantListener(this, target));
		view = Utils.findRequiredView(source, R.id.skip_access, "method 'skip'");
		viewSkip = view;
		view.setOnClickListener(new ContactPermissionSkipListener(this, target));
	}

	@Override
	public void unbind () {
		if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		viewGrant.setOnClickListener(null);
		viewGrant = null;
		viewSkip.setOnClickListener(null);
		viewSkip = null;
	}
}
