package cm.confide.android.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Received sticker held as raw bytes. It is never uploaded, so the upload bytes are null.
 */
public class IncomingStickerAttachment extends Attachment<byte[]> {
    private byte[] bytes;

    public IncomingStickerAttachment(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException();
        } else {
            this.bytes = bytes;
            this.type = Type.STICKER;
        }
    }

    /** A sticker from this device's own set (bytes read from its local file). */
    public static IncomingStickerAttachment fromBytes(byte[] bytes) {
        return new IncomingStickerAttachment(bytes);
    }

    /** A sticker that arrived as a picture; only a custom sticker is one. */
    public IncomingStickerAttachment(byte[] bytes, Kind kind) {
        this(bytes);
    }

    @Override
    public Bitmap getBitmap() {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public byte[] getData() {
        return this.bytes;
    }

    @Override
    public byte[] getBytesForUpload() {
        return null;
    }
}
