package common;

import android.view.View;
import android.widget.AdapterView;

import cm.confide.android.SignupActivity;

/** A phone picked from the suggestions: on to the password field. */
public class SignupPhoneItemClickListener implements AdapterView.OnItemClickListener {
    private final SignupActivity activity;

    public SignupPhoneItemClickListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.mPasswordText.requestFocus();
    }
}
