package cm.confide.android.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The message field. A back press that would hide the keyboard first asks the keyboard-dismiss
 * handler: false means the handler used the press (e.g. to close a popup) and the keyboard stays.
 */
public class MessageEditText extends AppCompatEditText {
    public interface KeyboardDismissHandler {
        boolean onKeyboardDismiss();
    }

    private KeyboardDismissHandler keyboardDismissHandler;

    public MessageEditText(Context context) {
        super(context);
    }

    public MessageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardDismissHandler(KeyboardDismissHandler handler) {
        keyboardDismissHandler = handler;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && keyboardDismissHandler != null && !keyboardDismissHandler.onKeyboardDismiss()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
