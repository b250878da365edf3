package common;

import java.util.List;

import cm.confide.android.util.Crypto;

/**
 * The keys a message is sent with (SendMessageRequest, AddKeysRequest): the sender's public key
 * and, for each recipient installation, its public key with the message key wrapped for it.
 */
public final class MessageKeys {
    private MessageKeys() {
    }

    /** The text form of keys. */
    public static Encoder getEncoder() {
        return Crypto.getKeyCodec();
    }

    public interface Key {
        byte[] getBytes();
    }

    public interface Text {
        String getText();
    }

    public static final class ConversationKey {
        public final Key key;
        public final Text value;

        public ConversationKey(Key key, Text value) {
            this.key = key;
            this.value = value;
        }
    }

    public static final class Bundle {
        public int formatVersion;
        public Key senderKey;
        public List<ConversationKey> conversationKeys;
    }
}
