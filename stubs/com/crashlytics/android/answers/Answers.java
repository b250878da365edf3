// Stand-in for the Answers analytics client (com.crashlytics.android.answers.Answers): the called
// members only. Events go to the log and stay in memory for the process.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Answers {
    private static final Answers instance = new Answers();
    private final List<AnswersEvent<?>> events = Collections.synchronizedList(new ArrayList<AnswersEvent<?>>());

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    private void log(AnswersEvent<?> event) {
        events.add(event);
        Log.i("Answers", event.toString());
    }

    /** The events logged so far, oldest first. */
    public List<AnswersEvent<?>> getEvents() {
        return events;
    }
}
