package cm.confide.android.model;

import android.graphics.Bitmap;

/**
 * T is the in-memory form of the data. getBytesForUpload returns null where nothing is uploaded.
 */
public abstract class Attachment<T> {
    public Type type;

    public Type getType() {
        return type;
    }

    public abstract byte[] getBytesForUpload();

    public abstract T getData();

    /** The picture that a screen shows for this attachment; null where there is none (audio). */
    public Bitmap getBitmap() {
        return null;
    }

    public static enum State {
        DEFAULT,
        LOADING,
        FAILED,
        LOADED
    }

    public static enum Type {
        PHOTO, DOCUMENT, AUDIO, STICKER,
        VIDEO;
    }

    /** What a received picture is: a photo or a sender's own (custom) sticker. */
    public static enum Kind {
        PHOTO, CUSTOM_STICKER
    }

}
