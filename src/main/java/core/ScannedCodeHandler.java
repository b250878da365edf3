package core;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;

/**
 * Acts on a scanned QR code: another user's code adds that user as a friend on the server.
 */
public class ScannedCodeHandler {
	/**
	 * Returns false when the code is no user's (or nobody is logged in); otherwise the server is asked and the
	 * progress dialog is dismissed when it answers.
	 */
	public static boolean handle (Context context, String content, final Dialog progress) {
		final String username = QrCodeContent.username(content);
		if (username == null || App.getApi() == null) return false;
		final Context appContext = context.getApplicationContext();
		App.getApi().addFriend(username, null, null, new ServerCallback<User>() {
			@Override
			public void onSuccess (User friend) {
				progress.dismiss();
				Toast.makeText(appContext, appContext.getString(R.string.qr_code_friend_added, friend.getDisplayName()),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure (ApiCallError error) {
				progress.dismiss();
				Toast.makeText(appContext, R.string.qr_code_user_not_found, Toast.LENGTH_LONG).show();
			}
		});
		return true;
	}
}
