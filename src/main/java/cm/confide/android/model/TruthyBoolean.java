package cm.confide.android.model;

/**
 * Book-keeping for whether an event has happened before. Call setIfTrue() to record that it
 * happened.
 */
public class TruthyBoolean {
    /**
     * Starts false and can only ever go from false to true, never back.
     */
    private boolean value = false;

    public boolean get() {
        return value;
    }

    /**
     * Sets the value when b is true. Once set, the value stays true.
     */
    public void setIfTrue(final boolean b) {
        if (b) {
            this.value = b;
        }
    }

}
