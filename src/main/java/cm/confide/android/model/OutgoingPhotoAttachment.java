/*
 * Holds an outgoing picture as a Bitmap that must not be null, with its type given by the caller.
 * The bitmap itself is both the data and the shown picture.
 */
package cm.confide.android.model;

import android.graphics.Bitmap;

import common.ImageUtils;

public class OutgoingPhotoAttachment extends Attachment<Bitmap> {
    public Bitmap bitmap;

    public OutgoingPhotoAttachment(Bitmap bitmap, Type type) {
        if (bitmap == null) {
            throw new NullPointerException();
        } else if (type == null) {
            throw new NullPointerException();
        } else {
            this.bitmap = bitmap;
            this.type = type;
        }
    }

    @Override
    public Bitmap getData() {
        return this.bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public byte[] getBytesForUpload() {
        // Encodes the bitmap again on every call rather than keeping the bytes.
        return ImageUtils.encode(this.bitmap);
    }
}
