package app;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import cm.confide.android.model.User;

/**
 * The app's analytics events; with no analytics service in the build they go to the log.
 */
public class Analytics {
	/** The screen a Plus offer is shown from. */
	public enum Screen { SETTINGS, ATTACHMENT, INTERSTITIAL, INTERSTITIAL_FOLLOWUP }

	/** Where a Plus event comes from. */
	public enum PlusSource { PLEA_SPLASH }

	private static final String TAG = "Analytics";

	public static void trackEvent (String event) {
		Log.i(TAG, event);
	}

	/** What a Plus event tells of the user besides the id: how many emails and phones the account has. */
	public static Map<String, Object> userProperties (User user) {
		Map<String, Object> properties = new HashMap<>();
		properties.put("emails", user.emails.size());
		properties.put("phones", user.phones.size());
		return properties;
	}

	public static void trackPlusEvent (String userId, PlusSource source, Map<String, ?> properties) {
		Log.i(TAG, "Plus " + source + " user " + userId + (properties == null ? "" : " " + properties));
	}
}
