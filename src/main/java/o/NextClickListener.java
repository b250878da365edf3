package o;

import android.content.Intent;
import android.view.View;

import cm.confide.android.ViewMessageActivity;
import cm.confide.android.fragments.intro.ProEnrollIntroFragment;

import shared.ProEnrollListener;

/**
 * Next: this message closed, the thread's next unread one opened; or, on the pro enroll intro,
 * the organization's name and phone handed to the host, which goes on to the invite stage.
 */
public final class NextClickListener implements View.OnClickListener {
    private final ViewMessageActivity activity;
    private final ProEnrollIntroFragment intro;

    public NextClickListener(ViewMessageActivity activity) {
        this.activity = activity;
        this.intro = null;
    }

    public NextClickListener(ProEnrollIntroFragment intro) {
        this.activity = null;
        this.intro = intro;
    }

    @Override
    public void onClick(View view) {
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
