/*
 * Runs the given action for every editor action, whatever its id or key event.
 */
package o;

import android.view.KeyEvent;
import android.widget.TextView;

/** Runs an action on the keyboard's action key. */
public final class EditorActionAdapter implements TextView.OnEditorActionListener {
    private final Runnable action;

    public EditorActionAdapter(Runnable action) {
        this.action = action;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        action.run();
        // Returning true marks the action as handled, so the keyboard's default handling for that
        // key does not run.
        return true;
    }
}
