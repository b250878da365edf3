package core;

import cm.confide.android.activities.messaging.ViewMessageActivity;
import cm.confide.android.fragments.messaging.ViewMessageFragment;

/** Runs once the message fragment has wiped its message: the screen fades out. */
public final class FinishAnimationCallback implements Runnable {
    private final ViewMessageFragment fragment;

    public FinishAnimationCallback(ViewMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() instanceof ViewMessageActivity) {
            ViewMessageActivity.finishWithFade((ViewMessageActivity) fragment.getActivity());
        }
    }
}
