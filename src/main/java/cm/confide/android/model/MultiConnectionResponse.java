package cm.confide.android.model;

import java.util.List;

import common.JsonName;

/**
 * Maps the JSON lists Connections, BlockedUsers and AddedMe.
 */
public class MultiConnectionResponse {

    @JsonName(value = "Connections")
    public List<User> connections;
    @JsonName(value = "BlockedUsers")
    public List<User> blockedUsers;
    @JsonName(value = "AddedMe")
    public List<FriendWhoAddedMe> friendsWhoAddedMe;

}
