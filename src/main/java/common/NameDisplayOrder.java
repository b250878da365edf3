package common;

/** The order people's names are shown in: "First Last" or "Last, First". */
public final class NameDisplayOrder {
    private NameDisplayOrder() {
    }

    public enum Order {
        FIRST_NAME, LAST_NAME
    }

    /** The app shows first names first. */
    public static Order getDefault() {
        return Order.FIRST_NAME;
    }
}
