/*
 * Invite record whose fields carry TaggedFieldSerializer tags and which is stamped with its
 * creation time. The two-argument constructor checks the payload against the invite type, while
 * the no-argument one leaves every field null.
 */
package app.core;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;
import com.google.common.base.Preconditions;

import java.util.Date;

public class Invite implements SerializedPayload {
    public enum InviteType {
        OneWayInvite,
        @Deprecated
        TwoWayInvite,
        LaunchPlusPurchaseScreen
    }

    @TaggedFieldSerializer.Tag(2)
    public final String payload;

    @TaggedFieldSerializer.Tag(0)
    public final Date createdAt;

    @TaggedFieldSerializer.Tag(1)
    public final InviteType type;

    public static Invite createOneWayInvite(final String payload) {
        return new Invite(InviteType.OneWayInvite, payload);
    }

    public Invite() {
        this.createdAt = null;
        this.type = null;
        this.payload = null;
    }

    public Invite(InviteType type, final String payload) {
        // The timestamp is the moment of construction, taken before any check.
        this.createdAt = new Date();

        // A null type is refused before the switch, which could not run on null.
        if(type==null) throw new NullPointerException();

        this.type=type;

        // OneWayInvite needs a non-null payload, and LaunchPlusPurchaseScreen needs a null one,
        // else checkArgument throws IllegalArgumentException; TwoWayInvite accepts either.
        switch(type) {
            case OneWayInvite:
                if(payload==null) throw new NullPointerException();

                break;
            case LaunchPlusPurchaseScreen:
                Preconditions.checkArgument(payload==null);
        }

        this.payload = payload;
    }
}
