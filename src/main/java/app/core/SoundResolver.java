package app.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

import app.FeatureFlags;

/**
 * Small helpers of the screens.
 */
public final class SoundResolver {
    private SoundResolver() {
    }

    /** Moves the focus to the first of the fields that is empty; none when all are filled. */
    public static void focusFirstEmpty(EditText... fields) {
        for (EditText field : fields) {
            if (field.getText().length() == 0) {
                field.requestFocus();
                return;
            }
        }
    }

    /** Hides the soft keyboard from the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** The length of a name as the user sees it: characters (code points), not UTF-16 units. */
    public static int measureLength(String text) {
        return text.codePointCount(0, text.length());
    }

    /** The URI of a raw resource, which RingtoneManager and MediaPlayer can play. */
    public static Uri resolve(Context context, int rawResId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(Integer.toString(rawResId))
                .build();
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
