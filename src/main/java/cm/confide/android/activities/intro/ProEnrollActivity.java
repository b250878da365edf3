/*
 * Runs a staged organization enrollment in which each page is a ProEnrollBaseFragment in
 * R.id.container. The page's stage field drives advanceStage, which hands the next stage to
 * showStage, or on the invite stage asks the API to create the organization. Pages report the
 * name, phone and emails through the listener callbacks into one shared NewOrganization, which is
 * saved and restored across recreation.
 */
package cm.confide.android.activities.intro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cm.confide.android.R;
import cm.confide.android.fragments.intro.ProEnrollIntroFragment;
import cm.confide.android.fragments.intro.ProEnrollInviteFragment;
import cm.confide.android.model.NewOrganization;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import androidx.fragment.app.FragmentTransaction;
import cm.confide.android.App;
import app.core.BaseActivity;
import shared.CreateOrganizationCallback;
import shared.EmailSet;
import o.ProEnrollBaseFragment;
import shared.ProEnrollListener;
import shared.ProEnrollNavigationListener;

public class ProEnrollActivity extends BaseActivity implements ProEnrollListener {
	@BindView(R.id.container) View mContainer;

	private NewOrganization organization;

	// stages of the enrollment flow, as int constants
	public static final class Stage {
		protected Stage() {}
		public static final int INTRO = 1;
		public static final int INVITE = 2;
		private static final int[] VALUES = {INTRO, INVITE};

		/**
		 * Returns a copy, so a caller changing the array cannot alter VALUES.
		 */
		public static int[] values() {
			return VALUES.clone();
		}
	}

	/**
	 * goBack passes Activity.RESULT_OK to finishWithResult, while goToInvite passes Stage.INVITE,
	 * which is 2.
	 */
	public static void goBack(ProEnrollActivity activity) {
		activity.finishWithResult(Activity.RESULT_OK);
	}

	public static void goToInvite(ProEnrollActivity activity) {
		activity.finishWithResult(Stage.INVITE);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_enroll);
		ButterKnife.bind(this);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// On recreation the fragment manager restores the container's page, so the intro is added
		// only on a fresh start.
		if (savedInstanceState != null)
			organization = savedInstanceState.getParcelable("ORGANIZATION_INFO");
		else {
			organization = new NewOrganization();
			showStage(Stage.INTRO, false);
		}

		toolbar.setNavigationOnClickListener(new ProEnrollNavigationListener(this));

		// Runs on every creation, including recreation, before any step is finished; the intro
		// page event below is logged each time too.
		SharedPreferences.Editor prefs = App.getPreferences().edit();
		prefs.putBoolean("hasPerformedProEnroll", true);
		prefs.apply();

		Answers.getInstance().logCustom(new CustomEvent("Pro Enroll")
			.putCustomAttribute("Page", "Intro")
		);
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_pro_enroll, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_skip:
				Answers.getInstance().logCustom(new CustomEvent("Pro Enroll")
					.putCustomAttribute("Exit", "Skip")
				);
				finish();
				return true;
			default: return false;
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("ORGANIZATION_INFO", organization);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Adds the new page and removes the old one in one transaction. INTRO never uses the back
	 * stack, while an unknown stage falls back to the intro page but keeps the caller's flag. Tags
	 * are "frag_" plus stage minus one: INTRO gets frag_0, INVITE gets frag_1, and 0 gets frag_-1.
	 */
	private void showStage(int stage, boolean addToBackstack) {
		Fragment oldFrag = getSupportFragmentManager().findFragmentById(R.id.container);
		ProEnrollBaseFragment newFrag;

		switch (stage) {
			case Stage.INVITE: newFrag = ProEnrollInviteFragment.newInstance(organization.getOrgName()); break;
			case Stage.INTRO:
				newFrag = ProEnrollIntroFragment.getInstance(); addToBackstack = false; break;
			default: newFrag = ProEnrollIntroFragment.getInstance(); break;
		}

		FragmentTransaction tx = getSupportFragmentManager().beginTransaction().add(R.id.container, newFrag, "frag_" + (stage - 1));
		if (oldFrag != null) tx.remove(oldFrag);
		if (addToBackstack) tx.addToBackStack(null);
		tx.commit();
	} 

	@Override
	public final void advanceStage() {
		Fragment curFrag = getSupportFragmentManager().findFragmentById(R.id.container);
		// A container without a ProEnrollBaseFragment leaves the stage at 0, which falls to the
		// default branch.
		int currentStage = 0;
		if (curFrag instanceof ProEnrollBaseFragment)
			currentStage = ((ProEnrollBaseFragment)curFrag).stage;

		int nextStage = 0;

		switch (currentStage) {
			case Stage.INTRO:
				Answers.getInstance().logCustom(new CustomEvent("Pro Enroll")
					.putCustomAttribute("Page", "Invite")
				);
				nextStage = Stage.INVITE;
				break;
			case Stage.INVITE:
				Answers.getInstance().logCustom(new CustomEvent("Pro Enroll")
					.putCustomAttribute("Exit", "Invited")
				);

				// The last stage sends the collected organization and returns without changing
				// page; what follows is left to CreateOrganizationCallback.
				App.getApi().createOrganizationWithMembers(organization, new CreateOrganizationCallback(this));
				return;
			default:
				// Re-reads the same fragment, so nextStage equals currentStage. Stage 0 becomes
				// showStage(0, true), which adds the intro page on the back stack.
				curFrag = getSupportFragmentManager().findFragmentById(R.id.container);
				nextStage = 0;
				if (curFrag instanceof ProEnrollBaseFragment)
					nextStage = ((ProEnrollBaseFragment)curFrag).stage;
		}

		showStage(nextStage, true);
	}

	@Override
	public final void onEmailsChanged(EmailSet emails) {
		// Replaces any earlier email list with an array sized to the set.
		organization.setEmails( emails.toArray(new String[emails.size()]) );
	}

	@Override
	public final void onOrgInfoChanged(String orgName, String orgPhone) {
		organization.setOrgName(orgName);
		organization.setPhoneNumber(orgPhone);
	}

	@Override
	public final void showMessage(String msg) {
		Snackbar.make(mContainer, msg, Snackbar.LENGTH_LONG).show();
	}
}
