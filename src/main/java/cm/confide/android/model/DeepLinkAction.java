/*
 * Records a pending deep link action with its creation time: either a one-way invite naming the
 * inviter, or a request to open the purchase screen. The two factories go through a constructor
 * that enforces the rules for each type. Kryo's TaggedFieldSerializer stores the fields by their
 * @Tag numbers.
 */
package cm.confide.android.model;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import java.util.Date;

import common.Storable;

public class DeepLinkAction implements Storable {

    /**
     * Tag numbers identify fields in stored data, so an existing tag must keep its number. The
     * deprecated fields at tags 3 and 4 still hold their numbers.
     */
    @Tag(0)
    public final Date date;
    @Tag(1)
    public final Type type;
    @Tag(2)
    public final String inviterUsername;

    @Tag(3)
    @Deprecated
    public String messageInviteToken;
    @Tag(4)
    @Deprecated
    public User inviteeUser;

    private DeepLinkAction(Type type, String inviterUsername) {

        this.date = new Date();
        // A null type is rejected in the else branch before any field other than date is set.
        if (type != null) {
            this.type = type;
            switch (type) {
                case OneWayInvite:
                    // A one-way invite must name its inviter.
                    if (inviterUsername == null) {
                        throw new NullPointerException();
                    }
            }

            switch (type) {
                case LaunchPlusPurchaseScreen:
                    // The purchase screen action must not carry an inviter name.
                    if (inviterUsername != null) {
                        throw new IllegalArgumentException();
                    }
            }

            this.inviterUsername = inviterUsername;

        } else {
            throw new NullPointerException();
        }

    }

    /**
     * Leaves date, type and inviter null; it is the only way to build an instance without going
     * through the type checks.
     */
    private DeepLinkAction() {
        this.date = null;
        this.type = null;
        this.inviterUsername = null;

    }

    public static DeepLinkAction oneWayInvite(String inviterUsername) {
        return new DeepLinkAction(Type.OneWayInvite, inviterUsername);
    }

    public static DeepLinkAction launchPlusPurchaseScreen() {
        return new DeepLinkAction(Type.LaunchPlusPurchaseScreen, null);
    }

    public static enum Type {
        OneWayInvite, @Deprecated TwoWayInvite, LaunchPlusPurchaseScreen;
    }
}
