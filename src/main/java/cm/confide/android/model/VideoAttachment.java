package cm.confide.android.model;

import android.graphics.Bitmap;

/**
 * A video held fully in memory, with the first frame as its preview and its length. The bytes are
 * uploaded as they are.
 */
public class VideoAttachment extends Attachment<byte[]> {
    public final byte[] bytes;
    public Bitmap thumbnail;
    public long durationMs;

    /** A received video: only the bytes are known. */
    public VideoAttachment(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException();
        }
        this.bytes = bytes;
        this.type = Type.VIDEO;
    }

    public VideoAttachment(byte[] bytes, Bitmap thumbnail, long durationMs) {
        this(bytes);
        this.thumbnail = thumbnail;
        this.durationMs = durationMs;
    }

    @Override
    public byte[] getData() {
        return bytes;
    }

    @Override
    public Bitmap getBitmap() {
        return thumbnail;
    }

    @Override
    public byte[] getBytesForUpload() {
        return bytes;
    }
}
