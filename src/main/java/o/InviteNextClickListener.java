package o;

import android.view.View;

import cm.confide.android.fragments.intro.ProEnrollInviteFragment;

import shared.ProEnrollListener;

/** Next on the invite stage: the host goes on (creates the organization). */
public final class InviteNextClickListener implements View.OnClickListener {
    private final ProEnrollInviteFragment fragment;

    public InviteNextClickListener(ProEnrollInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((ProEnrollListener) fragment.getActivity()).advanceStage();
    }
}
