/*
 * Runs an onboarding screen where the user types a message, then picks recipients in a
 * MultiRecipientPickerFragment shown in picker_container, and the message is sent before a success
 * screen opens. The screen has two modes: compose mode and picker mode. send() moves to picker
 * mode, and handleBack() either returns to compose mode or asks before leaving. Whether the picker
 * was visible is saved under pickerStateKey, and the fragment is found again by pickerTag, so
 * after recreation it is reused rather than added twice.
 */
package cm.confide.android.activities.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.R;
import cm.confide.android.fragments.intro.MultiRecipientPickerFragment;
import cm.confide.android.model.Thread;
import cm.confide.android.model.ThreadMessage;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;

import java.util.HashSet;

import androidx.appcompat.app.AlertDialog;
import cm.confide.android.App;
import app.core.BaseActivity;
import shared.DiscardMessageDialogListener;
import shared.EmptyMessageDialogListener;
import shared.MessageTextWatcher;
import app.core.ThreadSender;

public class ComposeReverseActivity extends BaseActivity implements MultiRecipientPickerFragment.RecipientsCallback {
	/**
	 * Used both to add the picker and to look it up again, so a picker the fragment manager
	 * restored is reused instead of added a second time.
	 */
	private final String pickerTag = "MULTI_CONTACT_PICKER_FRAGMENT_TAG";
	/**
	 * Holds true only when the picker was on screen at save time; onCreate reopens the picker when
	 * it reads true.
	 */
	private final String pickerStateKey = "SHOW_CONTACT_PICKER_INSTANCE_STATE";
	/**
	 * Null until the picker is first shown; hiding keeps the reference, so a later show reveals
	 * the same fragment.
	 */
	private MultiRecipientPickerFragment contactPicker;
	@BindView(R.id.message_text) EditText mMessageText;
	@BindView(R.id.send_btn) ImageView mSendButton;
	@BindView(R.id.skip_btn) Button mSkipButton;

	/**
	 * Sets the same preference flag as a completed send and closes the activity; apply() writes
	 * asynchronously, so the flag may not be on disk yet when finish runs.
	 */
	public static void markPerformedAndFinish(ComposeReverseActivity activity) {
		SharedPreferences.Editor prefs = App.getPreferences().edit();
		prefs.putBoolean("hasPerformedComposeReverse", true);
		prefs.apply();

		activity.finish();
	}

	/**
	 * Lets code outside this class reach the private updateSendButton, for example after the text
	 * changes.
	 */
	public static void updateSendButtonOf(ComposeReverseActivity activity) {
		activity.updateSendButton();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose_reverse);
		ButterKnife.bind(this);

		mMessageText.addTextChangedListener( new MessageTextWatcher(this) );
		// Sets the starting button state from whatever text the EditText already holds, including
		// text restored after recreation.
		updateSendButton();

		if (savedInstanceState != null && savedInstanceState.getBoolean(pickerStateKey))
			showContactPicker();

		Answers.getInstance().logContentView(new ContentViewEvent()
			.putContentName("View reverse compose")
			.putContentType("Onboarding")
			.putContentId("ComposeReverseActivity")
		);
	}

	/**
	 * Writes the flag only if the picker is on screen; a picker that exists but is hidden is
	 * hidden again and its reference cleared, so onCreate will not reopen it.
	 */
	@Override protected void onSaveInstanceState(Bundle outState) {
		if ((contactPicker != null) && (contactPicker.isVisible()))
			outState.putBoolean(pickerStateKey, true);
		else
			if (contactPicker != null) {
				getSupportFragmentManager().beginTransaction().hide(contactPicker).commit();
				contactPicker = null;
			}

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			// The toolbar up arrow takes the same path as the back key, so it also closes the
			// picker or asks before leaving.
			case android.R.id.home:
				handleBack();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * Also bound to the skip button. Checks in order: a visible picker returns to compose mode,
	 * empty text asks whether to leave without sending, and any other text asks whether to delete
	 * it.
	 */
	@OnClick(R.id.skip_btn) public void handleBack() {

		// Ignores presses once finish has begun, so no dialog opens on a closing activity.
		if (isFinishing())
			return;

		if ((contactPicker != null) && (contactPicker.isVisible())) {
			// we're in select-recipient mode.
			Answers.getInstance().logCustom(new CustomEvent("Reverse Compose")
				.putCustomAttribute("Action", "Skip clicked (recipient screen)")
			);

			hideContactPicker();
			return;
		}

		// we're in compose message mode.
		if (TextUtils.isEmpty(mMessageText.getText())) {
			// TextUtils.isEmpty is false for "  ", so whitespace-only text skips this dialog and
			// gets the delete-message dialog below.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.compose_reverse_close_warning_title);
			builder.setMessage(R.string.compose_reverse_close_warning_message);
			// A null listener means this button only dismisses the dialog and leaves the user
			// where they were.
			builder.setPositiveButton(R.string.compose_reverse_action_continue_send, null);
			EmptyMessageDialogListener listener = new EmptyMessageDialogListener(this);
			builder.setNegativeButton(R.string.compose_reverse_action_dont_send, listener);
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.compose_close_warning_title);
		builder.setMessage(R.string.compose_close_warning_message);
		builder.setPositiveButton(R.string.compose_action_continue_typing, null);
		DiscardMessageDialogListener listener = new DiscardMessageDialogListener(this);
		builder.setNegativeButton(R.string.compose_action_delete_message, listener);
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Trims first, so "   " counts as no text: send is disabled and skip shows. INVISIBLE rather
	 * than GONE keeps skip's space in the layout.
	 */
	private void updateSendButton() {
		String currText = mMessageText.getText().toString().trim();
		boolean hasText = (currText.length() > 0);

		mSendButton.setEnabled(hasText);
		mSendButton.setClickable(hasText);
		mSkipButton.setVisibility(hasText ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Repeats the trimmed-empty check, so whitespace-only text never opens the picker, whatever
	 * the button state.
	 */
	@OnClick(R.id.send_btn) public void send() {
		if (mMessageText.getText().toString().trim().isEmpty())
			return;

		Answers.getInstance().logCustom(new CustomEvent("Reverse Compose")
			.putCustomAttribute("Action", "Wrote message")
		);

		showContactPicker();
	}

	/**
	 * Hides the keyboard while recipients are chosen. Looks up a fragment by tag before creating
	 * one, then shows it if hidden or adds a new one.
	 */
	private synchronized void showContactPicker() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if (contactPicker == null)
			contactPicker = (MultiRecipientPickerFragment)getSupportFragmentManager().findFragmentByTag(pickerTag);
		if (contactPicker != null) {
			if (!contactPicker.isVisible())
				getSupportFragmentManager().beginTransaction().show(contactPicker).commit();
		}
		else {
			contactPicker = new MultiRecipientPickerFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.picker_container, contactPicker, pickerTag).commit();
		}
	}

	/**
	 * Brings the keyboard back; with no picker yet, only the keyboard mode changes.
	 */
	private synchronized void hideContactPicker() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		if (contactPicker == null)
			return;

		getSupportFragmentManager().beginTransaction().hide(contactPicker).commit();
		mMessageText.requestFocus();
	}

	@Override
	public final void onRecipientsChosen(HashSet contacts, HashSet groups) {
		// Re-reads the text when recipients arrive; if it trims to empty, the picker is hidden and
		// nothing is sent.
		String messageStr = mMessageText.getText().toString().trim();
		boolean isMessageValid = messageStr.length() != 0;

		if (!isMessageValid) {
			hideContactPicker();
			return;
		}

		// find the thread with these recipients, or start a new one.
		Thread thread = ThreadSender.getInstance().findThread(contacts, groups);
		if (thread == null)
			thread = new Thread(contacts, groups);

		// send the message.
		ThreadMessage message = new ThreadMessage( messageStr );
		ThreadSender.getInstance().sendMessage(thread, message, null );

		// mark that we performed the intro.
		SharedPreferences.Editor prefs = App.getPreferences().edit();
		prefs.putBoolean("hasPerformedComposeReverse", true);
		prefs.apply();

		// finish takes effect after this method returns, so the success screen still starts, and
		// pressing back from it does not return here.
		finish();
		startActivity( new Intent(this, ComposeSuccessActivity.class) );

		Answers.getInstance().logCustom(new CustomEvent("Reverse Compose")
			.putCustomAttribute("Action", "Sent message")
			.putCustomAttribute("Number of contacts messaged", contacts.size()-1)
			.putCustomAttribute("Number of groups messaged", groups.size())
		);
	}
}
