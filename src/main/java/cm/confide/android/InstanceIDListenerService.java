package cm.confide.android;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.AppVersion;

public class InstanceIDListenerService extends FirebaseInstanceIdService {
	@Override
	public final void onTokenRefresh() {
		FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
		iid.ˋ();

		AppVersion.getInstance().refresh();
	}
}
