package app.core;

import android.content.Context;

import app.core.ce4;

/**
 * Always available; the enabled state is read from a new NotificationSettings on each call.
 */
public final class NotificationsFeature extends FeatureCheck {
    public final boolean available = true;

    @Override
    public boolean isAvailable() {
        return this.available;
    }

    public NotificationsFeature() {
        super("Notifications");
    }

    @Override
    public boolean isEnabled(Context context) {
        ce4.ᐝ(context, "context");
        return new NotificationSettings(context).areEnabled();
    }
}
