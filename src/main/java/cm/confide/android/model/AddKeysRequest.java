/*
 * Builds the body of a request that attaches conversation keys to one message. Each key becomes an
 * encoded string that maps to the text of its value.
 */
package cm.confide.android.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

import common.Encoder;
import common.MessageKeys;

public class AddKeysRequest {
    @SerializedName("messageId")
    Long messageId;

    // encoded key bytes to key values
    @SerializedName("conversationKeys")
    Map<String, String> conversationKeys;


    public AddKeysRequest(Long messageId, List<MessageKeys.ConversationKey> keys) {
        this.messageId = messageId;
        this.conversationKeys = new HashMap<>();
        for(MessageKeys.ConversationKey e : keys) {
            Encoder encoder = MessageKeys.getEncoder();
            byte[] keyBytes = e.key.getBytes();
            String encodedKey = encoder.encode(keyBytes, keyBytes.length);
            String keyString = e.value.getText();
            // Keys that encode to the same string overwrite each other in the map, so the last
            // such key in the list wins.
            conversationKeys.put(encodedKey, keyString);
        }
    }
}
