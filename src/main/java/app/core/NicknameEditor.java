package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.activities.settings.SubscriptionActivity;

/**
 * The nickname dialog. Nicknames are a Plus feature: for a user without Plus, show() opens the
 * subscribe screen (request 20) and keeps the edit as the screen's pending action, which the host
 * runs when it comes back with Plus.
 */
public class NicknameEditor {
    /** The screen that gets the subscribe screen's result. */
    public Activity host;
    /** The screen the dialog shows on. */
    public Activity activity;

    /** The user whose nickname is edited. */
    public static class Target {
        public final String name;
        public final Long userId;
        public final NicknameInfo info;

        public Target(String name, Long userId, NicknameInfo info) {
            this.name = name;
            this.userId = userId;
            this.info = info;
        }
    }

    /** The edit waiting for the subscribe screen's answer, kept across the host's recreation. */
    public static class PendingAction extends ViewModel {
        public Runnable action;
    }

    /** Whether this device offers nicknames. */
    public static boolean canEdit(Context context) {
        return true;
    }

    public void show(final Target target) {
        if (!App.entitlements.isPremium()) {
            new ViewModelProvider((FragmentActivity) host).get(PendingAction.class).action = () -> show(target);
            host.startActivityForResult(new Intent(host, SubscriptionActivity.class), 20 /* subscribe from nickname editing */);
            return;
        }
        final EditText field = new EditText(activity);
        field.setSingleLine();
        field.setText(target.info.nickname);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.nickname_dialog_title, target.name))
                .setView(field)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        Nicknames.INSTANCE.setNickname(target.userId, field.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
