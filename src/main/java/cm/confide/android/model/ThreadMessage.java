package cm.confide.android.model;

import java.util.Map;

/**
 * A message as the server keeps it: its text encrypted for the recipients (or plain, when it has
 * no keys), the sender's key material and an optional attachment.
 */
public class ThreadMessage {
    Long messageId;
    String threadId;
    public Long senderId;
    String encryptedTextContent;
    String senderPublicKey;
    String senderKey;
    Map<String, String> conversationKeys;
    String attachmentId;
    String attachmentType;
    int formatVersion;
    Long createdAt;
    /** Set on the client after parsing. */
    transient Thread thread;
    transient boolean hasTextContent;

    public Long getMessageId() {
        return messageId;
    }

    public String getEncryptedTextContent() {
        return encryptedTextContent;
    }

    public String getSenderPublicKey() {
        return senderPublicKey;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    public void setHasTextContent(boolean hasTextContent) {
        this.hasTextContent = hasTextContent;
    }
}
