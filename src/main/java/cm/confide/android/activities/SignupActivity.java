/*
 * Runs an account signup screen: it collects names, an optional email and an optional phone, which
 * must include at least one of the two, and a password. It submits them through a Retrofit signup
 * call. Submitting runs in stages: signup checks name length, validateInput checks the fields and
 * may offer a corrected email, showConfirmationDialog shows the contact details, and performSignup
 * sends the request. The dialog listeners re-enter these stages through the static entry points. A
 * credentials hint picker can prefill fields, and a ViewModel-held SignupState keeps its one-shot
 * flags across configuration changes.
 */
package cm.confide.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import cm.confide.android.R;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Locale;

import cm.confide.android.model.ApiCallError;
import cm.confide.android.api.Api;
import app.core.EditorActionListener;
import app.core.EmailSuggester;
import cm.confide.android.model.ApiResult;
import app.core.ErrorReporter;
import cm.confide.android.model.DeepLinkAction;
import app.core.InviteStore;
import o.PhoneNumberFormatter;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.api.Signup;
import app.core.SignupState;
import app.core.SignupSuccessHandler;
import common.StringUtils;
import app.core.SoundResolver;
import app.core.BaseActivity;
import app.core.ConfirmFullNameListener;
import app.core.FullNameDismissListener;
import app.core.SignupNowListener;
import app.core.SuggestionClickListener;
import app.core.TypoCancelListener;
import app.core.TypoDismissListener;
import app.core.TypoOkListener;

import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import java.nio.charset.StandardCharsets;
import com.google.common.base.Strings;
import com.google.common.base.Preconditions;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;
import androidx.appcompat.app.AlertDialog;
import com.google.common.collect.Lists;

public class SignupActivity extends BaseActivity {
	/**
	 * Request code shared by requestCredentialHints and onActivityResult, so that only hint picker
	 * results are handled there.
	 */
	private static final int REQUEST_HINT = 18;

	@BindView(R.id.signup_form) public View mSignupFormView;
	@BindView(R.id.signup_status) public View mSignupStatusView;
	@BindView(R.id.firstname_text) public EditText mFirstNameText;
	@BindView(R.id.firstname_layout) public TextInputLayout mFirstNameLayout;
	@BindView(R.id.lastname_text) public EditText mLastNameText;
	@BindView(R.id.lastname_layout) public TextInputLayout mLastNameLayout;
	@BindView(R.id.email_text) public EditText mEmailText;
	@BindView(R.id.email_layout) public TextInputLayout mEmailLayout;
	@BindView(R.id.phone_text) public EditText mPhoneText;
	@BindView(R.id.phone_layout) public TextInputLayout mPhoneLayout;
	@BindView(R.id.password_text) public EditText mPasswordText;
	@BindView(R.id.password_layout) public TextInputLayout mPasswordLayout;
	@BindView(R.id.signup_button) public Button mSignupButton;
	@BindView(R.id.toolbar) public Toolbar toolbar;

	/**
	 * One zxcvbn instance serves every keystroke of the password field.
	 */
	public Zxcvbn passwordChecker = new Zxcvbn();

	// Entry points used by the dialog listeners.
	public static void startValidation(SignupActivity activity) {
		activity.validateInput();
	}

	public static void startConfirmation(SignupActivity activity) {
		activity.showConfirmationDialog();
	}

	public static void setProgressVisible(SignupActivity activity, boolean show) {
		activity.showProgress(show);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// Clears the email field's error only when it is the missing email-or-phone message,
		// because typing a phone number may resolve it; other email errors stay until the next
		// submit.
		mPhoneText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				final CharSequence errorText = mEmailLayout.getError();
				if (errorText != null) {
					final String missingString = getString(R.string.signup_action_signup_failure_missing_email_phone);
					if (errorText.toString().equals(missingString))
						mEmailLayout.setError(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mPasswordText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Names and email are passed as user inputs so zxcvbn scores a password built from
				// them lower.
				ArrayList<String> user = Lists.newArrayList(new String[]{StringUtils.trimmedText(mFirstNameText), StringUtils.trimmedText(mLastNameText), StringUtils.trimmedText(mEmailText)});
				Strength result = passwordChecker.measure(s, user);
				int id = R.drawable.password_strength_0;
				// The score maps to a strength icon; 0 and any value outside 1 to 4 keep the
				// password_strength_0 default.
				switch (result.getScore()) {
					case 1:
						id = R.drawable.password_strength_1;
						break;
					case 2:
						id = R.drawable.password_strength_2;
						break;
					case 3:
						id = R.drawable.password_strength_3;
						break;
					case 4:
						id = R.drawable.password_strength_4;
						break;
				}
				mPasswordText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, id, 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void afterTextChanged(Editable s) {
			}
		});

		// Pressing the keyboard action on the password field submits the form the same way the
		// signup button does.
		mPasswordText.setOnEditorActionListener(new EditorActionListener(new Runnable() {
			@Override
			public void run() {
				signup();
			}
		}));

		SignupState state = new ViewModelProvider(this).get(SignupState.class);
		// Prefilling from the intent extras happens only on first creation, and only when both
		// name fields are empty. Turning off showHintOnFocus then stops the focus handler from
		// opening the hint picker over names that are already given.
		if (savedInstanceState == null) {
			String firstName = getIntent().getStringExtra("FIRST_NAME_EXTRA");
			String lastName = getIntent().getStringExtra("LAST_NAME_EXTRA");
			if ((firstName != null || lastName != null)) {
				if (mFirstNameText.getText().length() == 0 && mLastNameText.getText().length() == 0) {
					mFirstNameText.setText(firstName);
					mLastNameText.setText(lastName);
					state.showHintOnFocus = false;
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results of this screen's hint picker are handled here; other request codes fall
		// through to the superclass.
		if (requestCode == REQUEST_HINT) {
			boolean shouldClear = true;
			if (resultCode == RESULT_OK) {
				Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
				String firstName = credential.getGivenName();
				// The literal string "null" is rejected as well as empty values, and fields the
				// user already typed into are never overwritten.
				if (mFirstNameText.getText().length() == 0 && !TextUtils.isEmpty(firstName) && !"null".equalsIgnoreCase(firstName))
					mFirstNameText.setText(firstName);
				String lastName = credential.getFamilyName();
				if (mLastNameText.getText().length() == 0 && !TextUtils.isEmpty(lastName) && !"null".equalsIgnoreCase(lastName))
					mLastNameText.setText(lastName);

				boolean needsPhone = false;
				boolean needsEmail = false;
				// The picked identifier is treated as a phone number when it parses as one,
				// otherwise as an email if it matches the email pattern; if it is neither, only
				// the names are used.
				Phonenumber.PhoneNumber phone = PhoneNumberFormatter.INSTANCE.parse(credential.getId());
				if (phone != null) {
					mPhoneText.setText(credential.getId());
					needsPhone = true;
				} else {
					if (Patterns.EMAIL_ADDRESS.matcher(credential.getId()).matches()) {
						mEmailText.setText(credential.getId());
						needsEmail = true;
					}
				}
				SignupState state = new ViewModelProvider(SignupActivity.this).get(SignupState.class);
				// A follow-up picker is requested only once per SignupState. After a phone pick,
				// it is requested with phone=true, which the slot swap in requestCredentialHints
				// turns into an email offer, and the reverse holds after an email pick.
				if (!state.hintResultHandled) {
					state.hintResultHandled = true;
					if (needsPhone || needsEmail) {
						shouldClear = false;
						requestCredentialHints(1, needsPhone, needsEmail);
					}
				}
			}
			// When no follow-up picker is launched, focus moves to the first empty field so the
			// user can continue typing.
			if (shouldClear) {
				SoundResolver.focusFirstEmpty(mFirstNameText, mLastNameText, mEmailText, mPhoneText, mPasswordText);
			}
		}
	}

	@SuppressWarnings("unused")
	@OnFocusChange({R.id.firstname_text, R.id.lastname_text, R.id.email_text, R.id.phone_text})
	public void onFocusChange(boolean hasFocus) {
		// The first focus on any bound field opens the hint picker for both kinds, and the flag is
		// cleared at once so later focus changes do not open it again.
		if (hasFocus) {
			SignupState state = new ViewModelProvider(this).get(SignupState.class);
			if (state.showHintOnFocus) {
				state.showHintOnFocus = false;
				requestCredentialHints(3, true, true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.signup_button)
	public void signup() {
		// The button stays disabled until validation fails, a dialog is cancelled or edited, or
		// the request runs; this keeps a second tap from starting a parallel submission.
		mSignupButton.setEnabled(false);

		mFirstNameLayout.setError(null);
		mLastNameLayout.setError(null);
		mEmailLayout.setError(null);
		mPhoneLayout.setError(null);
		mPasswordLayout.setError(null);

		final String firstName = StringUtils.trimmedText(mFirstNameText);
		final String lastName = StringUtils.trimmedText(mLastNameText);
		// Lengths count encoded bytes in UTF-8, not characters.
		final int firstNameLen = firstName.getBytes(StandardCharsets.UTF_8).length;
		final int lastNameLen = lastName.getBytes(StandardCharsets.UTF_8).length;
		// Example: "Jo" is 2 bytes and passes; "J" is 1 byte and brings up the full-name dialog; a
		// single CJK character is 3 bytes and passes. The dialog listeners get the first name's
		// length and this activity.
		if (firstNameLen < 2 || lastNameLen < 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.signup_use_full_name_title);
			builder.setMessage(R.string.signup_use_full_name_message);
			builder.setPositiveButton(android.R.string.ok, new ConfirmFullNameListener(this, firstNameLen));
			builder.setNegativeButton(R.string.signup_action_signup_now, new SignupNowListener(this));
			builder.setOnCancelListener(new FullNameDismissListener(this));
			Dialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(true);
		} else {
			validateInput();
		}
	}

	/**
	 * Returns the trimmed email text only when it matches Android's email pattern, otherwise null,
	 * so an empty field also yields null.
	 */
	public final String getValidEmail() {
		String email = StringUtils.trimmedText(mEmailText);
		if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
			return email;
		return null;
	}

	/**
	 * Returns whatever PhoneNumberFormatter.normalize produces for the trimmed text; null marks a
	 * number it could not normalize.
	 */
	public final String getNormalizedPhone() {
		String phone = StringUtils.trimmedText(mPhoneText);
		phone = PhoneNumberFormatter.INSTANCE.normalize(phone);
		if (phone != null)
			return phone;
		return null;
	}

	/**
	 * Fades between the progress indicator and the signup form.
	 *
	 * @param show whether to display the progress indicator instead of the signup form.
	 */
	public final void showProgress(final boolean show) {
		// Both views are made visible before they fade so the cross-fade can be seen. Each end
		// listener then hides the view that faded out. Example: with show=true, the status view
		// goes to alpha 1, and the form goes to alpha 0 and then to GONE.
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		mSignupStatusView.setVisibility(View.VISIBLE);
		mSignupStatusView.animate().setDuration(shortAnimTime).alpha(
				show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mSignupStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});

		mSignupFormView.setVisibility(View.VISIBLE);
		mSignupFormView.animate().setDuration(shortAnimTime).alpha(
				show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mSignupFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});
	}

	public final void showConfirmationDialog() {
		String email = getValidEmail();

		String phone = getNormalizedPhone();
		String displayPhone;
		// The phone number is shown in international format when it parses again. If parsing or
		// formatting gives null, the normalized string is shown as it is.
		if (phone != null) {
			Phonenumber.PhoneNumber number = PhoneNumberFormatter.INSTANCE.parse(phone);
			PhoneNumberUtil.PhoneNumberFormat format = PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
			if (number == null) {
				displayPhone = null;
			} else {
				displayPhone = PhoneNumberUtil.getInstance().format(number, format);
			}
			if (displayPhone == null) {
				displayPhone = phone;
			}
		} else {
			displayPhone = phone;
		}

		String message;
		// The message lists the contact details to be used, followed by an explanation string that
		// depends on whether email, phone or both are present.
		if (email != null && phone != null) {
			message = email + "\n" + displayPhone + "\n\n" + getString(R.string.signup_confirmation_information);
		} else if (email != null) {
			message = StringUtils.newBuilder(email, "\n\n").append(getString(R.string.signup_confirmation_email)).toString();
		} else if (phone != null) {
			message = StringUtils.newBuilder(displayPhone, "\n\n").append(getString(R.string.signup_confirmation_phone)).toString();
		} else {
			// validateInput calls this only after making sure that an email or a phone number is
			// valid. If neither is, Guava's checkState(false) throws IllegalStateException, so the
			// return after it is never reached.
			Preconditions.checkState(false, "Shouldn't be possible");
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
		builder.setTitle(R.string.signup_confirmation_title);
		builder.setMessage(message);
		// Edit re-enables the button and moves focus to the email field, or to the phone field
		// when there is no valid email.
		builder.setNegativeButton(R.string.signup_action_edit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mSignupButton.setEnabled(true);
				if (email != null)
					mEmailText.requestFocus();
				else
					mPhoneText.requestFocus();
			}
		});
		builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				performSignup(SignupActivity.this);
			}
		});
		// Touching outside does not dismiss this dialog, but the back key cancels it, which
		// re-enables the button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mSignupButton.setEnabled(true);
			}
		});
		Dialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Reads the fields again when sending. Names are trimmed and the password is not. An invite
	 * code is sent only for a pending one-way invite. The language is the default
	 * locale's language code, for example "en".
	 */
	public static void performSignup(SignupActivity activity) {
		// The progress view is shown and the keyboard hidden before the fields are read and the
		// request is queued.
		activity.showProgress(true);
		SoundResolver.hideKeyboard(activity);

		final String firstName = StringUtils.trimmedText(activity.mFirstNameText);
		final String lastName = StringUtils.trimmedText(activity.mLastNameText);

		final String email = activity.getValidEmail();
		final String phone = activity.getNormalizedPhone();
		final String password = activity.mPasswordText.getText().toString();

		// The success handler receives the entered password along with the activity; the request
		// runs asynchronously through Retrofit's enqueue.
		SignupSuccessHandler successHandler = new SignupSuccessHandler(activity, password);

		String language = Locale.getDefault().getLanguage();
		String code = null;
		DeepLinkAction invite = InviteStore.getPendingInvite();
		if (invite != null && invite.type == DeepLinkAction.Type.OneWayInvite)
			code = invite.inviterUsername;
		Signup.getRetrofit().create(Signup.ApiService.class).signup(firstName, lastName, email, phone, password, language, code, true).enqueue(new Api.ApiCallback<>(successHandler));
	}

	/**
	 * Checks the fields in a fixed order and reports only the first failure: first name, last
	 * name, email, phone, at least one contact, then password. Email and phone are each optional,
	 * but text entered in either must be valid. Example: an empty email with phone "abc" fails the
	 * phone check, not the missing-contact check.
	 */
	public final void validateInput() {
		boolean hasErrors = false;
		final int FIRST_NAME_MIN = 0;
		final int FIRST_NAME_MAX = 100;
		final int LAST_NAME_MIN = 0;
		final int LAST_NAME_MAX = 100;

		String firstName = mFirstNameText.getText().toString().trim();
		String lastName = mLastNameText.getText().toString().trim();
		final int curFirstNameLen = SoundResolver.measureLength(firstName);
		final int curLastNameLen = SoundResolver.measureLength(lastName);
		// Names are rejected when their measured length is 0 or 100 or more, with the limits taken
		// from the local constants.
		if (curFirstNameLen == FIRST_NAME_MIN || curFirstNameLen >= FIRST_NAME_MAX) {
			mFirstNameLayout.setError(getString(R.string.signup_action_signup_failure_invalid_firstname));
			mFirstNameText.requestFocus();
			hasErrors = true;
		} else if (curLastNameLen == LAST_NAME_MIN || curLastNameLen >= LAST_NAME_MAX) {
			mLastNameLayout.setError(getString(R.string.signup_action_signup_failure_invalid_lastname));
			mLastNameText.requestFocus();
			hasErrors = true;
		} else if (!mEmailText.getText().toString().trim().isEmpty() && getValidEmail() == null) {
			mEmailLayout.setError(getString(R.string.signup_action_signup_failure_invalid_email));
			mEmailText.requestFocus();
			hasErrors = true;
		} else if (!mPhoneText.getText().toString().trim().isEmpty() && getNormalizedPhone() == null) {
			mPhoneLayout.setError(getString(R.string.signup_action_signup_failure_invalid_phone));
			mPhoneText.requestFocus();
			hasErrors = true;
		} else if (getValidEmail() == null && getNormalizedPhone() == null) {
			mEmailLayout.setError(getString(R.string.signup_action_signup_failure_missing_email_phone));
			mEmailText.requestFocus();
			hasErrors = true;
		} else if (mPasswordText.getText().toString().length() < 8) {
			mPasswordLayout.setError(getString(R.string.signup_action_signup_failure_password_too_short));
			mPasswordText.requestFocus();
			hasErrors = true;
		}

		if (hasErrors) {
			mSignupButton.setEnabled(true);
			return;
		}

		// If the suggester offers a likely correction for the email, the field is changed to the
		// suggestion before the choice dialog opens. The suggestion is listed first and
		// preselected, with the original second; the listeners then decide how to continue.
		String origEmail = getValidEmail();
		String betterEmail = null;
		if (origEmail != null)
			betterEmail = EmailSuggester.getInstance().suggest(origEmail);
		if (betterEmail == null) {
			showConfirmationDialog();
		} else {
			final ArrayList<String> choices = Lists.newArrayList(new String[]{betterEmail, origEmail});
			mEmailText.setText(betterEmail); // default to the better email
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error_mailcheck_email_typo);
			builder.setSingleChoiceItems(choices.toArray(new CharSequence[0]), 0, new SuggestionClickListener(this, betterEmail, origEmail));
			builder.setNegativeButton(android.R.string.cancel, new TypoCancelListener(this));
			builder.setPositiveButton(android.R.string.ok, new TypoOkListener(this));
			builder.setOnCancelListener(new TypoDismissListener(this));
			Dialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Abstract base for signup callbacks that supplies only the failure path; subclasses supply
	 * success handling.
	 */
	public abstract class SignupErrorHandler<T> implements ServerCallback<T> {
		@Override
		public void onFailure(ApiCallError error) {
			// No dialog is built once the activity is finishing, because showing one there would
			// have no window to attach to.
			if (SignupActivity.this.isFinishing())
				return;

			// The message is chosen by priority: a generic failure text by default, the network
			// error text for connection errors, and otherwise the server's error-body message when
			// it can be parsed and is not empty.
			String message = getResources().getString(R.string.signup_action_signup_failure_message);
			if (error != null) {
				if (error.isConnectionError()) {
					message = getResources().getString(R.string.error_network);
				} else if (error.getResponse() != null) {
					try {
						ApiResult eb = (ApiResult) Signup.getRetrofit().responseBodyConverter(ApiResult.class, new Annotation[0]).convert(error.getResponse().errorBody());
						if (eb != null && !Strings.isNullOrEmpty(eb.message)) {
							message = eb.message;
						}
					} catch (Throwable t) {
						ErrorReporter.report(t);
					}
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
			builder.setTitle(R.string.signup_action_signup_failure_title);
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, null);
			Dialog mCreateErrorDialog = builder.show();
			mCreateErrorDialog.setCanceledOnTouchOutside(true);
		}
	}

	public final void requestCredentialHints(int credentialPickerPrompt, boolean phone, boolean email) {
		// The prompt value passed in goes into the picker configuration; the picker hides
		// add-account and shows cancel.
		CredentialPickerConfig config = new CredentialPickerConfig.Builder().setShowAddAccountButton(false).setShowCancelButton(true).setPrompt(credentialPickerPrompt).build();

		// "phone" fills the email slot and "email" the phone slot, so the follow-up offers the other kind.
		// Throws IllegalStateException when neither phone nor email is requested.
		HintRequest hintRequest = new HintRequest.Builder().setHintPickerConfig(config).setEmailAddressIdentifierSupported(phone).setPhoneNumberIdentifierSupported(email).build();

		CredentialsClient client = Credentials.getClient(this, CredentialsOptions.DEFAULT);
		PendingIntent intent = client.getHintPickerIntent(hintRequest);

		// A failure to launch the picker is reported and swallowed, so the form remains usable for
		// manual entry.
		try {
			startIntentSenderForResult(intent.getIntentSender(), REQUEST_HINT,
					null, 0, 0, 0);
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}
}
