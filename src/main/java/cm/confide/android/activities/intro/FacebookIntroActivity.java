package cm.confide.android.activities.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.R;

import o.cN;
import o.eh;
import o.fh;
import o.u12f;
import o.z;
import shared.AppSession;
import shared.BaseActivity;
import shared.FacebookIntroCallback;

/**
 * Onboarding prompt to connect Facebook. Both Connect and Skip set hasPerformedFacebookIntro, so
 * it counts as done even if login is abandoned.
 */
public class FacebookIntroActivity extends BaseActivity {
	private eh callbackManager;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_intro);
		ButterKnife.bind(this);

		u12f actionBar = ʽ();
		if (actionBar != null) {
			actionBar.ˊ(false);
			actionBar.ˎ();
			actionBar.ʼ();
		}

		z fbManager = z.ˊ();
		final FacebookIntroCallback callback = new FacebookIntroCallback(this);

		z.ˊ( this.getApplicationContext() );
		// Must exist before registration and before any result arrives, since onActivityResult
		// dereferences it.
		callbackManager = new eh();
		fh.ˊ().ˊ(callbackManager, new cN(fbManager, callback));
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// Every result goes to the same callbackManager registered in onCreate.
		callbackManager.ˊ(requestCode, responseCode, data);
	}

	@OnClick(R.id.btnConnect) public void connect() {
		// The flag is set before login starts, so it is recorded however login ends.
		SharedPreferences.Editor prefs = AppSession.getPreferences().edit();
		prefs.putBoolean("hasPerformedFacebookIntro", true);
		prefs.apply();

		z.ˊ();
		z.ˊ(this);
	}

	@OnClick(R.id.btnSkip) public void skip() {
		SharedPreferences.Editor prefs = AppSession.getPreferences().edit();
		prefs.putBoolean("hasPerformedFacebookIntro", true);
		prefs.apply();

		finish();
	}
}
