/*
 * Binds the message field and skip and send buttons of ComposeReverseActivity. Skip clicks go to
 * handleBack, so the skip button takes the same path as the back key and the home button, and send
 * clicks go to send.
 */
package cm.confide.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import common.ViewInjection;

public class ComposeReverseActivity$$ViewInjector<T extends ComposeReverseActivity> implements ViewInjection.Injector<T>
{
    @Override
    public final void inject(ViewInjection.Finder finder, Object target, KeyEvent.Callback source)
    {
        ComposeReverseActivity activity = (ComposeReverseActivity) target;
        activity.mMessageText = ((EditText) finder.findRequiredView(source, R.id.message_text,
                "field 'mMessageText'"));
        View skipView = finder.findRequiredView(source, R.id.skip_button, "field 'mSkipButton' and method 'handleBack'");
        activity.mSkipButton = ((Button) skipView);
        skipView.setOnClickListener(ViewInjection.click(activity::handleBack));
        View sendView = finder.findRequiredView(source, R.id.compose_send, "field 'mSendButton' and method 'send'");
        // The send control is an ImageView rather than a Button, to match the declared type of
        // mSendButton.
        activity.mSendButton = ((ImageView) sendView);
        sendView.setOnClickListener(ViewInjection.click(activity::send));
    }
}
