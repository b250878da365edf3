package common;

import android.os.Bundle;

import app.ActivityDelegate;

import cm.confide.android.KeypadActivity;

/** Puts the focus in the keypad's hidden input, which takes the typed digits. */
public class KeypadDelegate extends ActivityDelegate {
    private final KeypadActivity activity;

    public KeypadDelegate(KeypadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        activity.mKeypadText.requestFocus();
    }
}
