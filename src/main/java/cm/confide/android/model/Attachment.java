package cm.confide.android.model;

/**
 * T is the in-memory form of the data. getBytesForUpload returns null where nothing is uploaded.
 */
public abstract class Attachment<T> {
    protected Type type;

    public Type getType() {
        return type;
    }

    public abstract byte[] getBytesForUpload();

    public abstract T getData();

    public static enum State {
        DEFAULT,
        LOADING,
        FAILED,
        LOADED
    }

    public static enum Type {
        PHOTO, DOCUMENT, AUDIO, STICKER;
    }

}
