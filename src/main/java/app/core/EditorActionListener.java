package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Runs an action when the keyboard's editor action (e.g. Done) is pressed in a text field; a
 * hardware Enter runs it once, on the key press.
 */
public class EditorActionListener implements TextView.OnEditorActionListener {
    private final Runnable action;

    public EditorActionListener(Runnable action) {
        this.action = action;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            action.run();
        }
        return true;
    }
}
