package app.core;

/**
 * The subscription screen as a gate in front of a paid feature.
 */
public final class Paywall {
    private Paywall() {
    }

    /** The feature that sent the user to the subscription screen. */
    public enum Source {
        ATTACHMENT, STICKERS
    }
}
