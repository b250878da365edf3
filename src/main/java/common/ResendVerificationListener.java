package common;

import android.content.DialogInterface;

import cm.confide.android.KeypadActivity;

/** "Send the code again": the phone is added again, and the server texts a new code. */
public class ResendVerificationListener implements DialogInterface.OnClickListener {
    private final KeypadActivity activity;

    public ResendVerificationListener(KeypadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        KeypadActivity.submitPhone(activity);
    }
}
