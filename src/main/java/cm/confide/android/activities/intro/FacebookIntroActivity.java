/*
 * Offers a one-time onboarding choice to link a Facebook account or skip it, and either button
 * first sets the hasPerformedFacebookIntro preference. onCreate initializes the connector and
 * registers a FacebookLoginCallback with the SDK's LoginManager through callbackManager.
 * onActivityResult forwards each result to that manager, which is how the login outcome reaches
 * the callback.
 */
package cm.confide.android.activities.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.R;

import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;

import cm.confide.android.App;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import lib.FacebookConnector;
import lib.FacebookLoginCallback;
import lib.FacebookSessionCallback;

public class FacebookIntroActivity extends BaseActivity {
	private CallbackManager callbackManager;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_intro);
		ButterKnife.bind(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.hide();
		}

		FacebookConnector fbManager = FacebookConnector.getInstance();
		final FacebookSessionCallback callback = new FacebookSessionCallback(this);

		FacebookConnector.initialize( this.getApplicationContext() );
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(fbManager, callback));
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// Without this forward, the SDK never hands the login result to the registered callback.
		callbackManager.onActivityResult(requestCode, responseCode, data);
	}

	/**
	 * The flag is set before login starts, so the intro counts as done even if login is cancelled
	 * or fails. Any open session is closed before a new one opens.
	 */
	@OnClick(R.id.btnConnect) public void connect() {
		SharedPreferences.Editor prefs = App.getPreferences().edit();
		prefs.putBoolean("hasPerformedFacebookIntro", true);
		prefs.apply();

		FacebookConnector.closeSession();
		FacebookConnector.openSession(this);
	}

	@OnClick(R.id.btnSkip) public void skip() {
		SharedPreferences.Editor prefs = App.getPreferences().edit();
		prefs.putBoolean("hasPerformedFacebookIntro", true);
		prefs.apply();

		finish();
	}
}
