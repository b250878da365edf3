/*
 * First step of the pro enrollment flow: a screen asking for an organization name and a phone
 * number. Its next button is enabled only while the organization name has non-blank text. When the
 * view is created, both fields are prefilled from the current user. The organization comes from
 * the first label of the email domain; the phone comes from the user's record or, failing that,
 * from the device. The fragment serves as the TextWatcher for its own organization field, and the
 * phone field gets a formatting watcher.
 */
package cm.confide.android.fragments.intro;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.activities.intro.ProEnrollActivity;
import cm.confide.android.model.User;

import java.util.List;

import o.DeviceProfile;
import o.EmailParser;
import o.ActionButton;
import o.NextClickListener;
import o.PhoneNumberFormatter;
import o.ProEnrollBaseFragment;
import com.google.common.base.Splitter;

public class ProEnrollIntroFragment extends ProEnrollBaseFragment implements TextWatcher{
    @BindView(R.id.next_button) ActionButton mNextActionButton;
    @BindView(R.id.org_name) public EditText mOrgNameEditText;
    @BindView(R.id.phone_number) public EditText mPhoneNumberEditText;
    private static ProEnrollIntroFragment instance;

    @Override
    public void onResume() {
        super.onResume();
        // ADJUST_PAN pans the window instead of resizing it when the keyboard shows. If any view
        // has focus, its keyboard is then hidden, so the step opens with the keyboard down.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    @Override
    protected final boolean shouldShowTitle(){
        return false;
    }

    /**
     * Returns one shared fragment object, created on the first call and returned unchanged by
     * every later call.
     */
    public static ProEnrollIntroFragment getInstance(){
        if (instance == null){
            instance = new ProEnrollIntroFragment();
        }
        return instance;
    }

    public ProEnrollIntroFragment() {
        stage = ProEnrollActivity.Stage.INTRO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pro_enroll_intro, container, false);
        ButterKnife.bind(this, view);
        mNextActionButton.setOnClickListener(new NextClickListener(this));
        // The organization watcher is added before the setText call below, so prefilling the name
        // also runs onTextChanged and enables the next button.
        mOrgNameEditText.addTextChangedListener(this);
        PhoneNumberFormatter.Watcher formatter =
                new PhoneNumberFormatter.Watcher(mPhoneNumberEditText);
        mPhoneNumberEditText.addTextChangedListener(formatter);

        EmailParser.EmailInfo emailInfo = null;
        final App session = App.getInstance();
        final User profile =
                App.instance == null ? null : session.currentUser;

        if (profile != null) {
            emailInfo = EmailParser.parse(profile.email);
        }

        if (emailInfo != null && emailInfo.domain != null) {
            // The domain is split on dots and only the first label is used, with its first letter
            // upper-cased. For example, the domain example.org yields Example.
            List<String> splits = Splitter.on(".").splitToList(emailInfo.domain);
            String organization = splits.get(0);
            if (organization != null) {
                String text = Character.toUpperCase(organization.charAt(0)) + organization.substring(1);
                mOrgNameEditText.setText(text);
            }
        }

        final App currentSession = App.getInstance();
        final User currentUser =
                App.instance == null ? null : currentSession.currentUser;
        if(currentUser != null) {
            String phone = currentUser.phone;
            final DeviceProfile reader = DeviceProfile.Reader.from(getContext());
            String devicePhone = reader.phone;
            // The user's stored phone takes priority whenever it is non-null. The device number is
            // used only when the user has none and the device number is non-empty.
            if (phone != null) {
                mPhoneNumberEditText.setText(phone);
            } else if (devicePhone != null && devicePhone.length() > 0) {
                mPhoneNumberEditText.setText(devicePhone);
            }
        }

        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The field itself is read and trimmed, so a name made only of spaces keeps the button
        // disabled.
        String text = mOrgNameEditText.getText().toString().trim();
        mNextActionButton.setEnabled(text.length()>0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
