package cm.confide.android.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Maps the JSON lists Connections, BlockedUsers and AddedMe.
 */
public class MultiConnectionResponse {

    @SerializedName(value = "Connections")
    public List<User> connections;
    @SerializedName(value = "BlockedUsers")
    public List<User> blockedUsers;
    @SerializedName(value = "AddedMe")
    public List<FriendWhoAddedMe> friendsWhoAddedMe;

}
