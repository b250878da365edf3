/*
 * Shows a confirmation screen with its action bar hidden after the reverse-compose message is
 * sent, and closes when done is tapped.
 */
package cm.confide.android.activities.intro;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.R;

import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;

public class ComposeSuccessActivity extends BaseActivity {
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		// getSupportActionBar() may return null, so the call is guarded.
		if (ab != null) ab.hide();
		setContentView(R.layout.activity_compose_success);
		ButterKnife.bind(this);
	}

	@OnClick(R.id.done_btn)
	public void done() {
		// Returns to whatever lies below, since ComposeReverseActivity finishes itself before
		// starting this screen.
		finish();
	}
}
