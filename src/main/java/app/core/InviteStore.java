package app.core;

import cm.confide.android.model.DeepLinkAction;

/**
 * The pending deep-link action (an invite from the install referrer or a link) that the next
 * signup sends along.
 */
public final class InviteStore {
    private static DeepLinkAction pendingInvite;

    private InviteStore() {
    }

    public static DeepLinkAction getPendingInvite() {
        return pendingInvite;
    }

    public static void setPendingInvite(DeepLinkAction action) {
        pendingInvite = action;
    }
}
