package app.core;

import androidx.lifecycle.ViewModel;

/**
 * The signup screen's state that outlives a rotation: whether the first focus still opens the
 * credential-hint picker, and whether the picker's first result was handled.
 */
public class SignupState extends ViewModel {
    public boolean showHintOnFocus = true;
    public boolean hintResultHandled = false;
}
