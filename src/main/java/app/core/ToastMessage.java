package app.core;

/**
 * A toast to show, posted on the bus by code that has no screen at hand; the App shows it.
 * gravity null: the toast's default place.
 */
public final class ToastMessage {
    public final int res;
    public final CharSequence text;
    public final int duration;
    public final Integer gravity;

    public ToastMessage(int res, int duration, Integer gravity) {
        this.res = res;
        this.text = null;
        this.duration = duration;
        this.gravity = gravity;
    }

    public ToastMessage(CharSequence text, int duration, Integer gravity) {
        this.res = 0;
        this.text = text;
        this.duration = duration;
        this.gravity = gravity;
    }
}
