/*
 * Feature check named "Notifications" that always reports itself available and reports enabled
 * according to the device's notification settings for the given context.
 */
package app.core;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkNotNullParameter(context, "context");
        // A new NotificationSettings is built on each call, so the result is read fresh rather
        // than cached.
        return new NotificationSettings(context).areEnabled();
    }
}
