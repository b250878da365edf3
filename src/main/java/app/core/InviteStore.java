package app.core;

import android.util.Base64;

import cm.confide.android.App;
import cm.confide.android.db.DatabaseKey;
import cm.confide.android.model.DeepLinkAction;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

/**
 * The pending deep-link action (an invite from the install referrer or a link) that the next
 * signup sends along. It is one record, kept with Kryo's tagged fields in the app's preferences
 * under its database key, so it survives a restart.
 */
public final class InviteStore {
    private static final String KEY = DatabaseKey.DEEP_LINK_ACTION.getKey();

    private InviteStore() {
    }

    private static Kryo kryo() {
        Kryo kryo = new Kryo();
        kryo.setRegistrationRequired(false);
        kryo.register(DeepLinkAction.class, new TaggedFieldSerializer<>(kryo, DeepLinkAction.class));
        return kryo;
    }

    public static DeepLinkAction getPendingInvite() {
        String stored = App.getPreferences().getString(KEY, null);
        if (stored == null) return null;
        return kryo().readObject(new Input(Base64.decode(stored, Base64.NO_WRAP)), DeepLinkAction.class);
    }

    public static void setPendingInvite(DeepLinkAction action) {
        if (action == null) {
            App.getPreferences().edit().remove(KEY).apply();
            return;
        }
        Output output = new Output(256, -1);
        kryo().writeObject(output, action);
        App.getPreferences().edit().putString(KEY, Base64.encodeToString(output.toBytes(), Base64.NO_WRAP)).apply();
    }
}
