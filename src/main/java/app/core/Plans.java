package app.core;

/**
 * The plan in force: a video of at most a minute and 25 MB; on the attachment plan, five free
 * attachments a month.
 */
public final class Plans {
    public static Subscription plan = new Subscription(new Subscription.Limits(60, 25, 5));

    private Plans() {
    }
}
