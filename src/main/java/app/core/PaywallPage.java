package app.core;

/**
 * The Plus feature that the subscription screen opens on (extra INITIAL_PAGE_EXTRA).
 */
public enum PaywallPage {
    UNLIMITED_ATTACHMENTS, STICKERS
}
