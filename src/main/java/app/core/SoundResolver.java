package app.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;
import cm.confide.android.model.Contact;
import cm.confide.android.model.Installation;
import cm.confide.android.model.User;
import cm.confide.android.model.UserDestination;
import cm.confide.android.model.UserEmail;
import cm.confide.android.model.UserPhone;

import com.google.android.material.snackbar.Snackbar;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import app.FeatureFlags;

/**
 * Small helpers of the screens.
 */
public final class SoundResolver {
    private static final AtomicInteger permissionRequests = new AtomicInteger();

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

    /** Whether the screen point (x, y) falls on the view. */
    public static boolean isTouchInside(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1] && y < location[1] + view.getHeight();
    }

    public static int dpToPx(Resources resources, float dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static void showSnackbar(View root, int message) {
        Snackbar.make(root, message, Snackbar.LENGTH_LONG).show();
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(App.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions; the callback hears whether all were granted. */
    public static void requestPermissions(Activity activity, boolean explain, PermissionCallback callback, String... permissions) {
        PermissionRequest request = new PermissionRequest();
        request.callback = callback;
        request.permissions = permissions;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(request, "permissions" + permissionRequests.incrementAndGet()).commitAllowingStateLoss();
    }

    /** A screenless fragment that asks for permissions and hands the answer to the callback. */
    public static class PermissionRequest extends Fragment {
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated without its callback: nobody waits for the answer.
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }

    /** The names joined for a title: "Ann, Bob and Cy"; short style keeps each first name. */
    public static String joinNames(List<String> names, NameStyle style) {
        List<String> shown = new ArrayList<>();
        for (String name : names) {
            if (name == null) continue;
            String trimmed = name.trim();
            int space = trimmed.indexOf(' ');
            shown.add(style == NameStyle.PreferShortNames && space > 0 ? trimmed.substring(0, space) : trimmed);
        }
        return android.text.TextUtils.join(", ", shown);
    }

    public static CharSequence formatNameList(List<String> names, NameStyle style) {
        return joinNames(names, style);
    }

    /**
     * The safety code of a user's installations: SHA-256 over the user id and the sorted public
     * keys, shown as 12 groups of 5 digits (the first 60 of its 78 decimal digits). Null without installations.
     */
    public static String safetyCodeFor(Set<Installation> installations, Long userId) {
        if (installations == null || installations.isEmpty() || userId == null) return null;
        TreeSet<String> keys = new TreeSet<>();
        for (Installation installation : installations) {
            if (installation.publicKey != null) keys.add(installation.publicKey);
        }
        if (keys.isEmpty()) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(String.valueOf(userId).getBytes(StandardCharsets.UTF_8));
            for (String key : keys) {
                digest.update((byte) 0);
                digest.update(key.getBytes(StandardCharsets.UTF_8));
            }
            String digits = String.format(java.util.Locale.ROOT, "%078d", new java.math.BigInteger(1, digest.digest()));
            StringBuilder code = new StringBuilder();
            for (int group = 0; group < 12; group++) {
                if (group > 0) code.append(' ');
                code.append(digits, group * 5, group * 5 + 5);
            }
            return code.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the user pick one of the contact's emails or phone numbers: one is picked at once, several
     * are offered in a list, none picks nothing.
     */
    public static void pickDestination(Activity activity, Contact contact, final DestinationPicker picker) {
        Contact loaded = Contacts.INSTANCE.load(contact);
        final List<UserDestination> destinations = new ArrayList<>();
        for (String address : loaded.emails) {
            UserEmail email = new UserEmail();
            email.email = address;
            destinations.add(email);
        }
        for (String number : loaded.phones) {
            UserPhone phone = new UserPhone();
            phone.phone = number;
            destinations.add(phone);
        }
        if (destinations.size() == 1) {
            picker.onDestinationPicked(destinations.get(0));
        } else if (destinations.size() > 1) {
            String[] items = new String[destinations.size()];
            for (int i = 0; i < items.length; i++) items[i] = destinations.get(i).value();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.contact_pick_destination)
                    .setItems(items, (dialog, which) -> picker.onDestinationPicked(destinations.get(which)))
                    .show();
        }
    }

    /** Blocks the user on the server; the callback hears the answer. */
    public static void blockUser(final User user, Activity activity, final BlockCallback callback) {
        App.getApi().blockUser(user.userId, new ServerCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
                Friends.get().forget(user);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(ApiCallError error) {
                callback.onFailure(error);
            }
        });
    }

    /** Blocks each user; the callback hears once, after the last answer (the first failure, if any). */
    public static void blockUsers(final List<User> users, Activity activity, final BlockCallback callback) {
        final AtomicInteger left = new AtomicInteger(users.size());
        final ApiCallError[] failure = new ApiCallError[1];
        final ApiResult[] last = new ApiResult[1];
        for (final User user : users) {
            blockUser(user, activity, new BlockCallback(activity) {
                @Override
                public void onSuccess(ApiResult result) {
                    last[0] = result;
                    done();
                }

                @Override
                public void onFailure(ApiCallError error) {
                    if (failure[0] == null) failure[0] = error;
                    done();
                }

                private void done() {
                    if (left.decrementAndGet() > 0) return;
                    if (failure[0] != null) callback.onFailure(failure[0]);
                    else callback.onSuccess(last[0]);
                }
            });
        }
    }

    /** Fades the text view in. */
    public static void animateTextIn(TextView view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(300).start();
    }
}
