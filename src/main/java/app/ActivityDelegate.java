package app;

import android.os.Bundle;

/**
 * Part of a screen's work kept outside the activity. BaseActivity creates it with createDelegate() and calls it
 * from its own lifecycle.
 */
public abstract class ActivityDelegate {
	/** After the activity's onCreate, so its views are bound. */
	public void onPostCreate (Bundle savedInstanceState) {
	}

	public void onDestroy () {
	}
}
