/*
 * Holds a received image as bytes that must not be null, together with its attachment type. The
 * type is set directly, or from a Kind where a custom sticker becomes STICKER. Full and blurred
 * bitmaps are decoded from the same bytes on each call. There are no upload bytes.
 */
package cm.confide.android.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import common.ImageUtils;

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

    /** A received photo, or a custom sticker (kept as a photo of type STICKER). */
    public IncomingPhotoAttachment(byte[] bytes, Kind kind) {
        this(bytes, kind == Kind.CUSTOM_STICKER ? Type.STICKER : Type.PHOTO);
    }

    @Override
    public Bitmap getBitmap() {
        // Decodes again on every call; BitmapFactory returns null when the bytes are not a
        // decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public Bitmap getBlurredPhoto() {
        return ImageUtils.decodeBlurred(this.bytes);
    }

    @Override
    public byte[] getData() {
        return this.bytes;
    }

    @Override
    public byte[] getBytesForUpload() {
        // Always null: this attachment has no bytes to upload.
        return null;
    }
}
