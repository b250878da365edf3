package cm.confide.android.model;

/**
 * Holds a single attachment id string as a public field.
 */
public class AttachmentResponse {
    public String attachmentId;
}
