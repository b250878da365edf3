package app;

import cm.confide.android.App;

/**
 * Features switched on per account; the flags live in the app preferences.
 */
public class FeatureFlags {
	/** On for the attachment plan: a few free attachments, unlimited ones with Plus. */
	public static boolean isUnlimitedAttachmentsEnabled () {
		return App.getPreferences().getBoolean("unlimitedAttachmentsEnabled", false);
	}
}
