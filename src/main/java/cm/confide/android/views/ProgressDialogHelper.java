package cm.confide.android.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with a spinning progress bar, for waiting on the server.
 */
public class ProgressDialogHelper {
	/** Not yet shown; the message may be null. */
	public static Dialog create (Context context, CharSequence message) {
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setView(new ProgressBar(context))
				.setCancelable(false)
				.create();
	}
}
