package cm.confide.android.model;

/**
 * Holds the four values passed to the constructor; the subscription id is kept in the field named
 * subscription_id.
 */
public class SubscriptionToken {

    String token;
    String subscription_id;
    String screen;
    boolean rooted;

    public SubscriptionToken(String token, String subscriptionId, String screen, boolean rooted) {
        this.token = token;
        this.subscription_id = subscriptionId;
        this.screen = screen;
        this.rooted = rooted;
    }
}
