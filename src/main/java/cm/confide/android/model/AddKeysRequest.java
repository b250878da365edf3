package cm.confide.android.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.Base64Encoder;
import common.FieldName;
import common.KeyCodec;

public class AddKeysRequest {
    @FieldName("messageId")
    Long messageId;

    // encoded key bytes to key values
    @FieldName("conversationKeys")
    Map<String, String> conversationKeys;


    /**
     * An empty list gives an empty map. Entries whose encoded keys match collapse into one, and
     * the last value wins.
     */
    public AddKeysRequest(Long messageId, List<KeyCodec.ConversationKeyEntry> keys) {
        this.messageId = messageId;
        this.conversationKeys = new HashMap<>();
        for(KeyCodec.ConversationKeyEntry e : keys) {
            Base64Encoder encoder = KeyCodec.encoder();
            // getBytes() uses the platform default charset, so non-ASCII keys can encode
            // differently on different devices.
            byte[] keyBytes = e.encodedKey.getBytes();
            String base64Sha1 = encoder.encode(keyBytes, keyBytes.length);
            String keyString = e.value.asString();
            conversationKeys.put(base64Sha1, keyString);
        }
    }
}
