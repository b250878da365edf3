// Stand-in for the Facebook SDK (3.x) UiLifecycleHelper, which a screen hands its lifecycle so that
// the Facebook session follows it and tells the screen's status callback of changes. No Facebook
// session opens here (see Session), so there is nothing to follow: the calls do nothing.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
