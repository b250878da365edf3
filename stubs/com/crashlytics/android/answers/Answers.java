// Stand-in for the Answers analytics client (com.crashlytics.android.answers.Answers): the called
// members only. Events go to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public final class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", event.toString());
    }
}
