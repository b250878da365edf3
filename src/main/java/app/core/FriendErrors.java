package app.core;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import cm.confide.android.R;
import cm.confide.android.model.Contact;

/** Says that a contact could not be added as a friend: the server knows no user at that address. */
public final class FriendErrors {
    private FriendErrors() {
    }

    public static void showError(Activity activity, Contact contact, String address) {
        if (activity.isFinishing()) return;
        String name = contact.name != null ? contact.name : address;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share_add_friend_failure)
                .setMessage(activity.getString(R.string.add_friend_not_found, name, address))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
