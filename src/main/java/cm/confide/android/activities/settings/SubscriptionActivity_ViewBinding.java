/*
 * Binds a SubscriptionActivity to its layout. The constructor finds five required views, stores
 * them in the activity's fields and makes the manage button call manageSubscription. Unbind clears
 * those fields and the button's listener, and it throws if called again after the first time.
 */
package cm.confide.android.activities.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cm.confide.android.R;
import cm.confide.android.views.widget.PlusFeatureCard;

public class SubscriptionActivity_ViewBinding implements Unbinder {
	private SubscriptionActivity target;

	private View viewManage;

	public SubscriptionActivity_ViewBinding (final SubscriptionActivity target, View source) {
		this.target = target;

		View view;
		target.container = Utils.findRequiredViewAsType(source, R.id.path, "field 'container'", ViewGroup.class);
		target.mPlusCard = Utils.findRequiredViewAsType(source, R.id.subscription_card, "field 'mPlusCard'", PlusFeatureCard.class);
		target.mUnsubscribedLayout = Utils.findRequiredView(source, R.id.unsubscribed_layout, "field \'mUnsubscribedLayout\'");
		target.mSubscribedLayout = Utils.findRequiredView(source, R.id.subscribed_layout, "field \'mSubscribedLayout\'");
		// The manage button is found once as a View and cast for the field, so the same instance
		// carries the click listener that unbind later removes.
		view = Utils.findRequiredView(source, R.id.manage_subscription, "field 'manageButton' and method 'manageSubscription'");
		target.manageButton = Utils.castView(view, R.id.manage_subscription, "field 'manageButton'", Button.class);
		viewManage = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View p0) {
				target.manageSubscription();
			}
		});
	}

	@Override
	public void unbind () {
		// Copying target to a local lets the activity's fields be cleared after this.target has
		// been nulled.
		SubscriptionActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.container = null;
		target.mPlusCard = null;
		target.mUnsubscribedLayout = null;
		target.mSubscribedLayout = null;
		target.manageButton = null;

		viewManage.setOnClickListener(null);
		viewManage = null;
	}
}
