package common;

import android.text.Editable;
import android.text.TextWatcher;

import cm.confide.android.KeypadActivity;

/**
 * Each change of the keypad's input redraws its digit boxes. The redraw writes the cleaned text
 * back into the input, and that change is not redrawn again.
 */
public class KeypadTextWatcher implements TextWatcher {
    private final KeypadActivity activity;
    private boolean refreshing;

    public KeypadTextWatcher(KeypadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (refreshing) return;
        refreshing = true;
        try {
            KeypadActivity.refreshKeys(activity);
        } finally {
            refreshing = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
