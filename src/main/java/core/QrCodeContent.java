package core;

import cm.confide.android.App;

/**
 * What the user's own QR code holds: a link naming the user, which ScannedCodeHandler reads back.
 */
public class QrCodeContent {
	private static final String LINK_PREFIX = "user:";

	/** The current user's name, as a link or bare. */
	public static String build (boolean asLink) {
		String username = App.getInstance().getCurrentUser().username;
		return asLink ? LINK_PREFIX + username : username;
	}

	/** The user name in a scanned link, or null when the code is no user's. */
	public static String username (String content) {
		return content != null && content.startsWith(LINK_PREFIX) ? content.substring(LINK_PREFIX.length()) : null;
	}
}
