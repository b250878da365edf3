package cm.confide.android.model;

import android.graphics.Bitmap;

import common.ImageUtils;

/**
 * Photo bytes received from elsewhere, with the type supplied by the caller. Nothing is uploaded,
 * so the upload bytes are null.
 */
public class IncomingPhotoAttachment extends Attachment<byte[]> {
    private byte[] bytes;

    public IncomingPhotoAttachment(byte[] bytes, Type type) {
        if (bytes == null) {
            throw new NullPointerException();
        } else if (type == null) {
            throw new NullPointerException();
        } else {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /**
     * Decodes a blurred bitmap on every call. The result is not cached.
     */
    public Bitmap getBlurredPhoto() {
        return ImageUtils.decodeBlurred(this.bytes);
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
