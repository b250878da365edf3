package app.core;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import app.FeatureFlags;

/**
 * Small helpers of the screens.
 */
public final class SoundResolver {
    private SoundResolver() {
    }

    /** The account is on the attachment plan: a few free attachments a month, unlimited with Plus. */
    public static boolean isAttachmentPlan() {
        return FeatureFlags.isUnlimitedAttachmentsEnabled();
    }

    /** The free attachments left this month. */
    public static int freeAttachmentsRemaining() {
        int used = PrefsStore.getString("attachmentsUsedMonth", "").equals(currentMonth()) ? PrefsStore.getInt("attachmentsUsed", 0) : 0;
        return Math.max(0, Plans.plan.limits.freeAttachments - used);
    }

    /** Counts one attachment against this month's free ones. */
    public static void trackAttachmentUse(Context context) {
        int used = Plans.plan.limits.freeAttachments - freeAttachmentsRemaining();
        PrefsStore.putString("attachmentsUsedMonth", currentMonth());
        PrefsStore.putInt("attachmentsUsed", used + 1);
    }

    private static String currentMonth() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) + "-" + now.get(Calendar.MONTH);
    }

    /** A length in milliseconds as m:ss. */
    public static String formatDuration(Context context, long durationMs) {
        long seconds = (durationMs + 500) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
