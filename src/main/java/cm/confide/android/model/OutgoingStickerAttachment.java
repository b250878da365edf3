package cm.confide.android.model;

import android.graphics.Bitmap;

import app.core.Attachments;
import cm.confide.android.App;

/**
 * Refers to a sticker by name only, with type fixed to STICKER and no upload bytes. The name is
 * stored without a null check.
 */
public class OutgoingStickerAttachment extends Attachment<String> {
    private String stickerName;

    public OutgoingStickerAttachment(String stickerName) {
        this.stickerName = stickerName;
        this.type = Type.STICKER;
    }

    @Override
    public String getData() {
        return this.stickerName;
    }

    @Override
    public Bitmap getBitmap() {
        // Loads the picture by name through the app instance on every call.
        return Attachments.stickerBitmap(App.getInstance(), stickerName);
    }

    @Override
    public byte[] getBytesForUpload() {
        return null;
    }
}
