package common;

import android.view.View;
import android.widget.AdapterView;

import cm.confide.android.SignupActivity;

/** An email picked from the suggestions: on to the phone field. */
public class SignupEmailItemClickListener implements AdapterView.OnItemClickListener {
    private final SignupActivity activity;

    public SignupEmailItemClickListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.mPhoneText.requestFocus();
    }
}
