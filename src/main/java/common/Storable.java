package common;

/**
 * Marks a record that the app stores with Kryo's tagged fields (DeepLinkAction, FriendWhoAddedMe,
 * LastSentMessage).
 */
public interface Storable {
}
