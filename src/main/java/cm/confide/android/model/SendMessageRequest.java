package cm.confide.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

import cm.confide.android.model.Attachment.Type;
import common.Encoder;
import common.MessageKeys;

/**
 * Builds the JSON body for sending a message from a thread, a key bundle and optional text and
 * attachment. Recipients come from two sources: participants outside any group who have a user id,
 * and the thread's groups. Lists and maps are created only when there is something to put in them,
 * so they stay null otherwise. Keys are encoded with the MessageKeys encoder, and the platform is
 * always "Android".
 */
public class SendMessageRequest {

    @SerializedName(value = "userIds")
    List<Long> userIds;

    @SerializedName(value = "groupIds")
    List<String> groupIds;

    @SerializedName(value = "text")
    String text;

    @SerializedName(value = "attachmentId")
    String attachmentId;

    @SerializedName(value = "attachmentType")
    String attachmentType;

    @SerializedName(value = "formatVersion")
    int formatVersion;

    @SerializedName(value = "senderKey")
    String senderKey;

    @SerializedName(value = "conversationKeys")
    Map<String, String> conversationKeys;

    @SerializedName(value = "platform")
    String platform;

    public SendMessageRequest(Thread thread, MessageKeys.Bundle keys, String text, String attachment, Type type) {

        // Only participants not in groups are named one by one, and those without a user id are
        // skipped. A thread whose members are all in groups leaves userIds null.
        for (ThreadParticipant participant : thread.getParticipantsNotInGroups()) {
            if (participant.getUserId() != null) {
                if (this.userIds == null) {
                    this.userIds = new ArrayList<>();
                }
                this.userIds.add(participant.getUserId());
            }
        }

        for (Group group : thread.getGroups()) {
            // The list is created on the first group, so a thread without groups leaves groupIds
            // null.
            if (this.groupIds == null) {
                this.groupIds = new ArrayList<>();
            }
            this.groupIds.add(group.getGroupId());
        }

        this.text = text;

        if (attachment != null) {
            this.attachmentId = attachment;
            // When an attachment id is given, type must not be null, because a switch on a null
            // enum throws NullPointerException. Each type maps to its lowercase name, for example
            // VIDEO to "video".
            switch (type) {
                case PHOTO:
                    attachmentType = "photo";
                    break;
                case DOCUMENT:
                    attachmentType = "document";
                    break;
                case AUDIO:
                    attachmentType = "audio";
                    break;
                case STICKER:
                    attachmentType = "sticker";
                    break;
                case VIDEO:
                    attachmentType = "video";
                    break;
            }
        }

        this.formatVersion = keys.formatVersion;
        // Without a sender key the field stays null.
        if (keys.senderKey != null) {
            MessageKeys.Key senderKey = keys.senderKey;
            Encoder encoder = MessageKeys.getEncoder();
            byte[] bytes = senderKey.getBytes();
            this.senderKey = encoder.encode(bytes, bytes.length);
        }
        // The map is made only for a non-empty key list. Each entry maps the encoded key bytes to
        // the text of its value, and a repeated encoded key keeps the later value.
        if (keys.conversationKeys != null && keys.conversationKeys.size() > 0) {
            this.conversationKeys = new HashMap<>();
            for (MessageKeys.ConversationKey conversationKey : keys.conversationKeys) {
                MessageKeys.Key key = conversationKey.key;
                Encoder encoder = MessageKeys.getEncoder();
                byte[] bytes = key.getBytes();
                this.conversationKeys.put(encoder.encode(bytes, bytes.length), conversationKey.value.getText());
            }
        }
        this.platform = "Android";
    }

}
