package o;

import android.content.Intent;
import android.view.View;

import cm.confide.android.ViewMessageActivity;
import cm.confide.android.fragments.intro.ProEnrollIntroFragment;

import core.FinishAnimationCallback;

import shared.ProEnrollListener;

/**
 * Next: this message closed, the thread's next unread one opened; or, on the pro enroll intro,
 * the organization's name and phone handed to the host, which goes on to the invite stage.
 */
public final class NextClickListener implements View.OnClickListener {
    private final ViewMessageActivity activity;
    private final cm.confide.android.activities.messaging.ViewMessageActivity screen;
    private final ProEnrollIntroFragment intro;

    public NextClickListener(ViewMessageActivity activity) {
        this.activity = activity;
        this.screen = null;
        this.intro = null;
    }

    /** The newer message screen: this message marked read and closed, the thread's newest unread one opened. */
    public NextClickListener(cm.confide.android.activities.messaging.ViewMessageActivity screen) {
        this.activity = null;
        this.screen = screen;
        this.intro = null;
    }

    public NextClickListener(ProEnrollIntroFragment intro) {
        this.activity = null;
        this.screen = null;
        this.intro = intro;
    }

    @Override
    public void onClick(View view) {
        if (screen != null) {
            Intent intent = new Intent(screen, cm.confide.android.activities.messaging.ViewMessageActivity.class);
            intent.putExtra("THREAD_ID_EXTRA", cm.confide.android.activities.messaging.ViewMessageActivity.currentThread.getId());
            // Only the message shown is marked read (once); the rest of the thread stays unread for the next screen.
            screen.onReadMarked();
            screen.replySent = true;
            screen.messageFragment.runWhenDone(new FinishAnimationCallback(screen.messageFragment));
            screen.startActivity(intent);
            return;
        }
        if (intro != null) {
            ProEnrollListener host = (ProEnrollListener) intro.getActivity();
            host.onOrgInfoChanged(intro.mOrgNameEditText.getText().toString().trim(), intro.mPhoneNumberEditText.getText().toString());
            host.advanceStage();
            return;
        }
        Intent intent = new Intent(activity, ViewMessageActivity.class);
        intent.putExtra("THREAD_ID_EXTRA", ViewMessageActivity.getThread().getId());
        ViewMessageActivity.markClosing(activity);
        ViewMessageActivity.getFragment(activity).close(true, null);
        activity.startActivity(intent);
    }
}
