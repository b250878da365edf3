/*
 * Forwards every broadcast it receives, with its context and intent, to a newly created
 * InstallReferrerReceiver.
 */
package cm.confide.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.InstallReferrerReceiver;

public class InstallBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new InstallReferrerReceiver().onReceive(context, intent);
	}
}
