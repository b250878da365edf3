/*
 * Collects a new user's name, email, phone and password, checks them, and submits the signup.
 * onCreate inflates the layout, binds the views through ViewInjection, prefills fields from
 * OwnerProfile on a fresh start, and attaches the suggestion adapters and listeners. A tap on the
 * button runs signup(), which validates the form, may offer an email typo correction, then calls
 * checkFullName(), which may prompt about short names before doSignup() shows progress and calls
 * Signup.signup with a SignupCallback. The public static methods let the listener and callback
 * classes, which are given this activity, resume the chain at a later step or hide the progress
 * view.
 */
package cm.confide.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.core.BaseActivity;
import app.core.EditorActionListener;
import app.core.EmailSuggester;
import app.core.SoundResolver;

import cm.confide.android.api.ServerCallback;
import cm.confide.android.api.Signup;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;
import cm.confide.android.model.User;

import com.google.common.collect.Lists;

import java.nio.charset.StandardCharsets;
import java.util.List;

import common.ClickHandler;
import common.EmailSuggestionCancelListener;
import common.EmailSuggestionChoiceListener;
import common.EmailSuggestionConfirmListener;
import common.EmailSuggestionDismissListener;
import common.FullNamePromptCancelListener;
import common.FullNamePromptOkListener;
import common.FullNamePromptSignupListener;
import common.InjectedView;
import common.OwnerProfile;
import o.PhoneNumberFormatter;
import common.SignupCallback;
import common.SignupEmailItemClickListener;
import common.SignupFormAnimatorListener;
import common.SignupLayoutListener;
import common.SignupPasswordDoneAction;
import common.SignupPhoneItemClickListener;
import common.SignupPhoneTextWatcher;
import common.SignupStatusAnimatorListener;
import common.TextStyles;
import common.TextTouchEffect;
import common.ViewInjection;

public class SignupActivity extends BaseActivity {

    // UI references.
    @InjectedView
    public ImageView mLogoChatBubble;
    /**
     * mLogoChatBubble above is bound as optional and may stay null; this field and the rest are
     * required bindings, all null until ViewInjection.inject runs in onCreate.
     */
    @InjectedView
    public EditText mFirstNameText;
    @InjectedView
    public EditText mLastNameText;
    @InjectedView
    public AutoCompleteTextView mEmailText;
    @InjectedView
    public AutoCompleteTextView mPhoneText;
    @InjectedView
    public EditText mPasswordText;
    @InjectedView
    public Button mSignupButton;
    @InjectedView
    public View mSignupFormView;
    @InjectedView
    public View mSignupStatusView;

    // Entry points for the listeners that drive the signup flow.
    public static void startFullNameCheck(SignupActivity activity) {
        // Resumes the flow at the full-name check, skipping validation and the typo prompt.
        activity.checkFullName();
    }

    public static void startSignup(SignupActivity activity) {
        // Submits at once, skipping the full-name prompt.
        activity.doSignup();
    }

    public static void hideProgress(SignupActivity activity) {
        // Fades the form back in and the status view out, the reverse of what doSignup starts.
        activity.showProgress(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Must follow setContentView, because the injector looks the views up in the inflated
        // layout and every later line uses the bound fields.
        ViewInjection.inject(this);
        TextStyles.Fonts.styleInputs(mFirstNameText, mLastNameText, mEmailText, mPhoneText, mPasswordText);
        // The bold touch effect is applied to each view in this array, which holds only the signup
        // button.
        for (TextView button : new TextView[]{ mSignupButton }) {
            new TextTouchEffect(button, Typeface.BOLD);
        }

        // The owner profile supplies both the prefill values and the dropdown suggestion lists;
        // phones come in their digits-only national form.
        User user = OwnerProfile.load(this);
        List<String> emails = user.getEmails();
        List<String> phones = user.getDigitsOnlyNationalPhones();

        // Prefill happens only on a fresh start, so text restored from savedInstanceState on
        // re-creation is not overwritten.
        if (savedInstanceState == null) {
            mFirstNameText.setText(user.firstName);
            mLastNameText.setText(user.lastName);
            if (!emails.isEmpty()) {
                mEmailText.setText(emails.get(0));
            }
            if (!phones.isEmpty()) {
                mPhoneText.setText(phones.get(0));
            }

            // Focus goes to the first empty field in form order. For example, with names and email
            // prefilled but no phone, the phone field gets focus; if all five are filled, no focus
            // is requested.
            for (EditText field : Lists.newArrayList(mFirstNameText,
                    mLastNameText, mEmailText, mPhoneText, mPasswordText)) {
                Editable text = field.getText();
                if (text == null || text.length() == 0) {
                    field.requestFocus();
                    break;
                }
            }
        }

        // The adapters are set on every creation, unlike the prefill, so the suggestion dropdowns
        // work after re-creation as well.
        mEmailText.setAdapter(new ArrayAdapter<String>(this,
            android.R.layout.simple_dropdown_item_1line, emails));
        mEmailText.setOnItemClickListener(new SignupEmailItemClickListener(this));
        mPhoneText.setAdapter(new ArrayAdapter<String>(this,
            android.R.layout.simple_dropdown_item_1line, phones));
        mPhoneText.setOnItemClickListener(new SignupPhoneItemClickListener(this));
        mPhoneText.addTextChangedListener(new SignupPhoneTextWatcher(this));
        // The keyboard's editor action on the password field is routed through
        // SignupPasswordDoneAction, wrapped in an EditorActionListener.
        mPasswordText.setOnEditorActionListener(new EditorActionListener(new SignupPasswordDoneAction(this)));

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The layout listener receives both this activity and the form view, and runs on each
        // global layout pass of the form.
        mSignupFormView.getViewTreeObserver().addOnGlobalLayoutListener(new SignupLayoutListener(this,
            mSignupFormView));
    }

    /**
     * Attempts to sign up the account specified by the signup form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual signup attempt is made.
     */
    @ClickHandler
    public void signup() {
        // The button is disabled at once so repeated taps can't start a second attempt. It is
        // re-enabled below only when validation fails, and stays disabled through the typo prompt
        // and submission.
        mSignupButton.setEnabled(false);

        // Reset errors.
        mFirstNameText.setError(null);
        mLastNameText.setError(null);
        mEmailText.setError(null);
        mPhoneText.setError(null);
        mPasswordText.setError(null);

        // Store values at the time of the signup attempt.
        String firstName = mFirstNameText.getText().toString();
        String lastName = mLastNameText.getText().toString();
        String email = mEmailText.getText().toString();
        String phone = mPhoneText.getText().toString();
        String password = mPasswordText.getText().toString();

        // The else-if chain stops at the first failing rule, so at most one field shows an error,
        // and focusView is always set whenever cancel becomes true.
        View focusView = null;
        boolean cancel = false;

        // Check for valid names
        if (firstName.trim().isEmpty()) {
            mFirstNameText.setError(getString(
                R.string.signup_action_signup_failure_invalid_firstname));
            focusView = mFirstNameText;
            cancel = true;
        } else if (lastName.trim().isEmpty()) {
            mLastNameText.setError(getString(
                R.string.signup_action_signup_failure_invalid_lastname));
            focusView = mLastNameText;
            cancel = true;
        } else if (!email.trim().isEmpty()
                && !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            // Email and phone are each optional, but a value that is not blank must be well
            // formed; a bad email is reported before the phone is checked.
            mEmailText.setError(getString(R.string.signup_action_signup_failure_invalid_email));
            focusView = mEmailText;
            cancel = true;
        } else if (!phone.trim().isEmpty()
                && PhoneNumberFormatter.getInstance().normalize(phone.trim()) == null) {
            // A phone that is not blank fails when the formatter's normalize returns null for it.
            mPhoneText.setError(getString(R.string.signup_action_signup_failure_invalid_phone));
            focusView = mPhoneText;
            cancel = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmailText.getText().toString().trim()).matches()
                && PhoneNumberFormatter.getInstance().normalize(mPhoneText.getText().toString().trim()) == null) {
            // At least one of email or phone must be usable. This error is raised on the email
            // field when the email fails the pattern and the phone fails to normalize. For
            // example, an empty email with a valid phone passes this rule.
            mEmailText.setError(getString(
                R.string.signup_action_signup_failure_missing_email_phone));
            focusView = mEmailText;
            cancel = true;
        } else if (password.trim().length() < 4) {
            // The length is measured after trimming, so "  abc " counts as 3 and fails; doSignup
            // also submits the trimmed password.
            mPasswordText.setError(getString(
                R.string.signup_old_failure_password_too_short));
            focusView = mPasswordText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt signup and focus the first
            // form field with an error.
            focusView.requestFocus();
            // This is the only path in this method that gives the button back.
            mSignupButton.setEnabled(true);
        } else {
            // Check email typos.

            String email_to_check = mEmailText.getText().toString().trim();
            // Only a well-formed address is checked for typos; otherwise email_to_check becomes
            // null and no suggestion is sought.
            if (!Patterns.EMAIL_ADDRESS.matcher(email_to_check).matches()) {
                email_to_check = null;
            }
            // A null result, meaning no suggestion or no valid email, skips the dialog and goes
            // straight to the full-name check.
            final String typo_free_email = email_to_check != null ? EmailSuggester.getInstance().suggest(
                    email_to_check) : null;
            if (typo_free_email != null) {
                // The suggestion is listed first, so index 0 preselects it. The field is set to
                // the suggestion before the dialog opens, and the choice listener receives both
                // strings so either can be applied.
                final List<String> items = Lists
                        .newArrayList(typo_free_email, email_to_check);
                mEmailText.setText(typo_free_email);
                // A touch outside does not close this dialog. It ends through a choice, a button,
                // or the back key, and each of these goes to an Email* listener that is given this
                // activity.
                new AlertDialog.Builder(this).setTitle(R.string.error_mailcheck_email_typo)
                        .setSingleChoiceItems(items.toArray(new String[items.size()]), 0,
                                new EmailSuggestionChoiceListener(this, typo_free_email, email_to_check))
                        .setNegativeButton(android.R.string.cancel, new EmailSuggestionCancelListener(
                            this)).setPositiveButton(android.R.string.ok,
                        new EmailSuggestionConfirmListener(this))
                        .setOnCancelListener(new EmailSuggestionDismissListener(this)).show()
                        .setCanceledOnTouchOutside(false);
            } else {
                // No typo was found, so the flow moves straight on to the name-length check.
                checkFullName();
            }
        }

    }

    /**
     * Lengths are counted in bytes of StandardCharsets.UTF_8, not in characters. With a multibyte
     * charset, a single non-ASCII letter can reach the minimum of 2 bytes.
     */
    private void checkFullName() {
        // Both names are trimmed before counting, so padding spaces don't count. For example, "A"
        // is 1 byte and triggers the prompt, while "Al" is 2 bytes and passes.
        final int firstNameLen = mFirstNameText.getText().toString().trim()
                .getBytes(StandardCharsets.UTF_8).length;
        final int lastNameLen = mLastNameText.getText().toString().trim()
                .getBytes(StandardCharsets.UTF_8).length;
        // If either name is short, the prompt opens. Its OK listener receives the first name's
        // byte length, its sign-up-now button goes through FullNamePromptSignupListener, and a
        // touch outside cancels it through FullNamePromptCancelListener.
        if (firstNameLen < 2 || lastNameLen < 2) {
            new AlertDialog.Builder(this).setTitle(R.string.signup_use_full_name_title)
                    .setMessage(R.string.signup_use_full_name_message)
                    .setPositiveButton(android.R.string.ok, new FullNamePromptOkListener(
                        this, firstNameLen))
                    .setNegativeButton(R.string.signup_action_signup_now, new FullNamePromptSignupListener(
                        this))
                    .setOnCancelListener(new FullNamePromptCancelListener(this))
                    .show().setCanceledOnTouchOutside(true);
        } else {
            doSignup();
        }
    }

    /**
     * The fields are read again instead of reusing signup()'s values, because the typo dialog may
     * have changed the email text since then.
     */
    private void doSignup() {
        // The form fades out here, and hideProgress is the way back for the listener classes.
        showProgress(true);

        SoundResolver.hideKeyboard(this);

        String firstName = mFirstNameText.getText().toString();
        String lastName = mLastNameText.getText().toString();
        String email = mEmailText.getText().toString();
        String phone = mPhoneText.getText().toString();
        String password = mPasswordText.getText().toString();

        firstName = firstName.trim();
        lastName = lastName.trim();
        email = email.trim();
        // An email that fails the pattern is sent as null rather than as text.
        email = Patterns.EMAIL_ADDRESS.matcher(email).matches() ? email : null;
        phone = phone.trim();
        // The phone is sent in the formatter's normalized form, or as null when it does not
        // normalize.
        phone = PhoneNumberFormatter.getInstance().normalize(phone);
        password = password.trim();
        // SignupCallback receives the same trimmed password that is sent with the request.
        Signup.signup(firstName, lastName, email, phone, password,
            new SignupCallback(this, password));
    }

    /**
     * Back from VerifyUserActivity, which SignupCallback opens once the new user is logged in: still
     * logged in (not logged out from its help), the signup is done.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with a live session ends this screen, returning RESULT_OK to its
        // caller. Other codes, or a null session, leave the form open.
        if (requestCode == 2 && App.session != null) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shows or hides the progress UI.
     */
    private void showProgress(final boolean show) {
        // This is a crossfade: with show true the status view fades to opacity 1 and the form to
        // 0, and the reverse happens for false, both over the platform's short animation time.
        // Both views are made visible first so that each fade can be seen.
        final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mSignupStatusView.setVisibility(View.VISIBLE);
        mSignupStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(
            new SignupStatusAnimatorListener(this, show));

        mSignupFormView.setVisibility(View.VISIBLE);
        mSignupFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(
            new SignupFormAnimatorListener(this, show));
    }

    /**
     * This is a base for server callbacks that share one failure dialog, with subclasses supplying
     * the rest of ServerCallback. As an inner class, it is bound to the enclosing activity, which
     * it keeps in activity.
     */
    public abstract class SignupFailureCallback<T> implements ServerCallback<T> {

        private SignupActivity activity = SignupActivity.this;

        public SignupFailureCallback() {
        }

        @Override
        public void onFailure(ApiCallError error) {
            // No dialog is opened for an activity that is already finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The message is chosen in this order: the network error text for connection failures;
            // otherwise the server's non-empty message read from the response body; otherwise this
            // generic text. A null error also keeps the generic text.
            String error_message = activity.getResources()
                    .getString(R.string.signup_action_signup_failure_message);
            if (error != null) {
                if (error.isConnectionError()) {
                    error_message = activity.getResources().getString(R.string.error_network);
                } else if (error.getResponse() != null) {
                    // Any RuntimeException while reading the body is ignored, which keeps the
                    // generic text in place.
                    try {
                        final ApiResult api_result = (ApiResult) error.getBodyAs(
                            ApiResult.class);
                        if (api_result != null && !(api_result.message == null
                            || api_result.message.length() == 0)) {
                            error_message = api_result.message;
                        }
                    } catch (RuntimeException ignored) {
                    }
                }
            }

            new AlertDialog.Builder(activity).setTitle(R.string.signup_action_signup_failure_title)
                    .setMessage(error_message)
                    .setPositiveButton(android.R.string.ok, null).show()
                    .setCanceledOnTouchOutside(true);
        }
    }

}
