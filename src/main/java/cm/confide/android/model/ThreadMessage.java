package cm.confide.android.model;

import cm.confide.android.util.Crypto;

import java.util.Map;

/**
 * A message as the server keeps it: its text encrypted for the recipients (or plain, when it has
 * no keys), the sender's key material and an optional attachment.
 * <p>
 * Keys: with recipient keys (ConversationKeys: each recipient installation's public key to the
 * message key wrapped for it) SenderKey is the sender's public key; without them, SenderKey is the
 * message's initial key itself.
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
    String subject;
    /**
     * Where the attachment is found: its id on the server with the extension of its kind (.jpg photo
     * or document, .mp4 video, .m4a audio; encrypted bytes), or a sticker's picture on this device.
     */
    public String attachmentPath;
    /** A message written here: its plain text before it is sent. */
    transient String text;
    /** Set on the client after parsing. */
    transient Thread thread;
    transient boolean hasTextContent;

    public ThreadMessage() {
    }

    public ThreadMessage(String text) {
        this.text = text;
    }

    public Long getMessageId() {
        return messageId;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEncryptedTextContent() {
        return encryptedTextContent;
    }

    /** The sender's public key when the message key is wrapped for recipients, else null. */
    public String getSenderPublicKey() {
        return hasConversationKeys() ? senderKey : null;
    }

    /** The message key itself, sent unwrapped when a recipient had no key; else null. */
    public String getInitialKey() {
        return hasConversationKeys() ? null : senderKey;
    }

    /** The message key wrapped for this device's key; null when none was. */
    public String getEncryptedMessageKey() {
        String own = Crypto.ownPublicKeyText();
        return hasConversationKeys() && own != null ? conversationKeys.get(own) : null;
    }

    private boolean hasConversationKeys() {
        return conversationKeys != null && !conversationKeys.isEmpty();
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getSubject() {
        return subject;
    }

    public Thread getThread() {
        return thread;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    public boolean getHasTextContent() {
        return hasTextContent;
    }

    public void setHasTextContent(boolean hasTextContent) {
        this.hasTextContent = hasTextContent;
    }

    /** The participant who sent it; null when the thread doesn't list them. */
    public ThreadParticipant getSender() {
        if (thread == null) return null;
        for (ThreadParticipant participant : thread.getParticipants()) {
            if (participant.userId != null && participant.userId.equals(senderId)) return participant;
        }
        return null;
    }

    /** Still to be read: not yet marked read on this device. */
    public boolean isAvailable() {
        return !app.core.ThreadSender.INSTANCE.expiredMessageIds.contains(messageId);
    }

    /** It has text that this device can't decrypt. */
    public boolean isUndecryptable() {
        return hasTextContent && Crypto.decryptTextContent(this) == null;
    }
}
