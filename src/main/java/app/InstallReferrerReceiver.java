package app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.core.InviteStore;

import cm.confide.android.model.DeepLinkAction;

/**
 * Reads the Play Store's install referrer (extra "referrer", a query string such as
 * "utm_source=invite&inviterUsername=ann"). An inviter named in it is kept as the pending
 * one-way invite, which the signup then sends.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    static final String REFERRER_EXTRA = "referrer";
    static final String INVITER_PARAMETER = "inviterUsername";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra(REFERRER_EXTRA);
        if (referrer == null) return;
        String inviter = Uri.parse("?" + referrer).getQueryParameter(INVITER_PARAMETER);
        if (inviter == null || inviter.trim().isEmpty()) return;
        InviteStore.setPendingInvite(DeepLinkAction.oneWayInvite(inviter.trim()));
    }
}
