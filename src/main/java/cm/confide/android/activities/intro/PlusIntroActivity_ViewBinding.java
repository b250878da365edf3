/*
 * Connects a PlusIntroActivity to its layout. The constructor looks up five required views,
 * assigns them to the activity's fields and makes the skip button call the activity's skip method.
 * Unbind reverses this by nulling those fields and the skip listener, and it works only once per
 * binding.
 */
package cm.confide.android.activities.intro;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cm.confide.android.R;
import cm.confide.android.views.widget.PlusFeatureCard;

public class PlusIntroActivity_ViewBinding implements Unbinder {
	private PlusIntroActivity target;

	private View viewSkip;

	public PlusIntroActivity_ViewBinding (final PlusIntroActivity target, View source) {
		this.target = target;

		View view;
		target.mPlusCard = Utils.findRequiredViewAsType(source, R.id.subscription_card, "field 'mPlusCard'", PlusFeatureCard.class);
		target.mLoading = Utils.findRequiredViewAsType(source, R.id.subscription_loading, "field 'mLoading'", ProgressBar.class);
		target.mPlusIntro = Utils.findRequiredView(source, R.id.plus_intro, "field 'mPlusIntro'");
		target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
		// The skip button is looked up once as a plain View and then cast, so the same instance
		// fills the field and carries the click listener.
		view = Utils.findRequiredView(source, R.id.skip_button, "field 'mSkipButton' and method 'skip'");
		target.mSkipButton = Utils.castView(view, R.id.skip_button, "field 'mSkipButton'", Button.class);
		viewSkip = view;
		// DebouncingOnClickListener filters clicks that arrive in quick succession, so rapid
		// repeated taps do not each reach skip.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View p0) {
				target.skip();
			}
		});
	}

	@Override
	public void unbind () {
		PlusIntroActivity target = this.target;
		// A second unbind finds target already null and throws, so the fields are never cleared
		// twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mPlusCard = null;
		target.mLoading = null;
		target.mPlusIntro = null;
		target.mTitleTextView = null;
		target.mSkipButton = null;

		viewSkip.setOnClickListener(null);
		viewSkip = null;
	}
}
