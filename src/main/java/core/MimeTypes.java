/*
 * Maps the extension after a file name's last dot, in any letter case, to a MIME type from a fixed
 * table of image, PDF, video and audio types; every other name gets null.
 */
package core;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The type of an attachment file from its name's extension; null when the extension is unknown.
 */
public final class MimeTypes {
    private static final Map<String, String> BY_EXTENSION = new HashMap<>();

    static {
        BY_EXTENSION.put("jpg", "image/jpeg");
        BY_EXTENSION.put("jpeg", "image/jpeg");
        BY_EXTENSION.put("png", "image/png");
        BY_EXTENSION.put("gif", "image/gif");
        BY_EXTENSION.put("webp", "image/webp");
        BY_EXTENSION.put("pdf", "application/pdf");
        BY_EXTENSION.put("mp4", "video/mp4");
        BY_EXTENSION.put("3gp", "video/3gpp");
        BY_EXTENSION.put("webm", "video/webm");
        BY_EXTENSION.put("m4a", "audio/mp4");
        BY_EXTENSION.put("aac", "audio/aac");
        BY_EXTENSION.put("amr", "audio/amr");
        BY_EXTENSION.put("mp3", "audio/mpeg");
    }

    private MimeTypes() {
    }

    public static String fromFileName(String name) {
        if (name == null) {
            return null;
        }
        // Only the text after the last dot counts, lower-cased: "clip.final.MP4" gives "mp4", so
        // video/mp4. A name with no dot, or one ending in a dot, finds no entry and gets null.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : BY_EXTENSION.get(name.substring(dot + 1).toLowerCase(Locale.US));
    }
}
