package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Sounds of the app's own resources.
 */
public final class SoundResolver {
    private SoundResolver() {
    }

    /** The URI of a raw resource, which RingtoneManager and MediaPlayer can play. */
    public static Uri resolve(Context context, int rawResId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(Integer.toString(rawResId))
                .build();
    }
}
