package cm.confide.android.model;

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

    @Override
    public byte[] getData() {
        return this.bytes;
    }

    @Override
    public byte[] getBytesForUpload() {
        return null;
    }
}
