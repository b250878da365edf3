package cm.confide.android.model;

/**
 * Holds the invited user together with the user who sent the invite.
 */
public class InviteTokenResponse {
    public User invitee;

    //who sent the invite to Invitee
    public User inviter;
}
