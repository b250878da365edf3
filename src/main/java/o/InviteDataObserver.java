/*
 * On each adapter change, collects the primary emails of the selected invitees and enables Next
 * only when there is at least one. It also passes the set to the host activity when that activity
 * is a ProEnrollListener.
 */
package o;

import android.database.DataSetObserver;

import cm.confide.android.fragments.intro.ProEnrollInviteFragment;
import cm.confide.android.model.User;

import shared.EmailSet;
import shared.ProEnrollListener;

/** Keeps Next and the host's invitee emails in step with the selected invitees. */
public final class InviteDataObserver extends DataSetObserver {
    private final ProEnrollInviteFragment fragment;

    public InviteDataObserver(ProEnrollInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        EmailSet emails = new EmailSet();
        for (User user : ProEnrollInviteFragment.getAdapter(fragment).selectedInvitees) {
            // Invitees without a primary email are skipped, so selecting only such users leaves
            // Next disabled.
            if (user.getPrimaryEmail() != null) emails.add(user.getPrimaryEmail());
        }
        if (fragment.mNextActionButton != null) fragment.mNextActionButton.setEnabled(!emails.isEmpty());
        if (fragment.getActivity() instanceof ProEnrollListener) ((ProEnrollListener) fragment.getActivity()).onEmailsChanged(emails);
    }
}
