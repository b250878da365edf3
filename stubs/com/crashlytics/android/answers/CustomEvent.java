// Stand-in for the Answers custom event (com.crashlytics.android.answers.CustomEvent).
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    public final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name + attributes;
    }
}
