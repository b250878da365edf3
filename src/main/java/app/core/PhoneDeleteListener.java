/*
 * Dialog click handler that asks the server API to delete one of the user's phones. On success,
 * the returned user replaces the app's current user. On failure, a toast message is posted on the
 * event bus: a short network-error text for connection errors, and otherwise a longer
 * delete-failure text.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.Toast;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.api.Api;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.fragments.settings.SettingsFragment;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;
import cm.confide.android.model.UserPhone;

public class PhoneDeleteListener implements DialogInterface.OnClickListener {
    public final UserPhone phone;

    /**
     * The fragment argument is not stored; only the phone is kept.
     */
    public PhoneDeleteListener(SettingsFragment fragment, UserPhone phone) {
        this.phone = phone;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        Api client = App.getApi();
        String phoneId = phone.id;
        ServerCallback<User> callback = new ServerCallback<User>() {
            @Override
            public void onSuccess(User user) {
                App.getInstance().setUser(user);
            }

            @Override
            public void onFailure(ApiCallError e) {
                // A null error counts as a general failure and gets the longer delete-failure
                // toast.
                if (e != null && e.isConnectionError()) {
                    Events.bus.post(new ToastMessage(R.string.error_network, Toast.LENGTH_SHORT, null));
                    return;
                }

                Events.bus.post(new ToastMessage(R.string.settings_phone_toast_delete_failure, Toast.LENGTH_LONG, null));
            }
        };
        client.deletePhone(phoneId, callback);
    }
}
