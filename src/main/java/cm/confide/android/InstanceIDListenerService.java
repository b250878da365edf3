/*
 * On each Firebase token refresh, requests the current instance token and then calls refresh on
 * the App singleton.
 */
package cm.confide.android;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIDListenerService extends FirebaseInstanceIdService {
	@Override
	public final void onTokenRefresh() {
		FirebaseInstanceId.getInstance().getToken();

		App.getInstance().refresh();
	}
}
