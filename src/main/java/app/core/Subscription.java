package app.core;

/**
 * A plan of the app: what it allows.
 */
public class Subscription {
    public final Limits limits;

    public Subscription(Limits limits) {
        this.limits = limits;
    }

    /** Where a user comes to the subscription screen from. */
    public enum Entry {
        FEATURE
    }

    public static class Limits {
        /** The longest video, in seconds. */
        public final int durationLimit;
        /** The free attachments of a month on the attachment plan. */
        public final int freeAttachments;
        private final int maxSizeMegabytes;

        public Limits(int durationLimit, int maxSizeMegabytes, int freeAttachments) {
            this.durationLimit = durationLimit;
            this.maxSizeMegabytes = maxSizeMegabytes;
            this.freeAttachments = freeAttachments;
        }

        /** The largest attachment file, in bytes. */
        public long maxSizeBytes() {
            return maxSizeMegabytes * 1000L * 1000L;
        }
    }
}
