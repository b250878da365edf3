// Stand-in for Google Play services' credentials client (play-services-auth), which is no Maven
// Central package. There is no Play services here to show the account picker: the intent it hands
// out names the picker by an action that nothing on the device answers, with the request as extras,
// so starting it fails the way it does on a device without Play services (or, in a test, is recorded).
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

public class CredentialsClient {
    public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.stand_in.HINT_PICKER";

    private final Activity activity;

    CredentialsClient(Activity activity, CredentialsOptions options) {
        this.activity = activity;
    }

    public PendingIntent getHintPickerIntent(HintRequest request) {
        Intent intent = new Intent(ACTION_HINT_PICKER)
                .putExtra("emailAddressIdentifierSupported", request.emailAddressIdentifierSupported)
                .putExtra("phoneNumberIdentifierSupported", request.phoneNumberIdentifierSupported)
                .putExtra("prompt", request.config.prompt)
                .putExtra("showCancelButton", request.config.showCancelButton)
                .putExtra("showAddAccountButton", request.config.showAddAccountButton);
        return PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
