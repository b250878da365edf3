package core;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The types of received attachment files that the view screen shows, per kind of attachment.
 */
public final class AttachmentTypes {
    public static final Set<String> IMAGE_TYPES = new HashSet<>(Arrays.asList("image/jpeg", "image/png", "image/gif", "image/webp"));
    public static final Set<String> VIDEO_TYPES = new HashSet<>(Arrays.asList("video/mp4", "video/3gpp", "video/webm"));
    public static final Set<String> AUDIO_TYPES = new HashSet<>(Arrays.asList("audio/mp4", "audio/aac", "audio/amr", "audio/mpeg"));

    private AttachmentTypes() {
    }
}
