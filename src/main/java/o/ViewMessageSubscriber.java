package o;

import app.core.Events;

import cm.confide.android.ViewMessageActivity;

import com.squareup.otto.Subscribe;

/** The old message screen's bus subscriber: new threads may bring a next message. */
public final class ViewMessageSubscriber extends Events.Subscriber {
    private final ViewMessageActivity activity;

    public ViewMessageSubscriber(ViewMessageActivity activity) {
        this.activity = activity;
    }

    @Subscribe
    public void threadsUpdated(Events.ThreadsUpdated event) {
        if (ViewMessageActivity.getFragment(activity) != null) ViewMessageActivity.refreshButtonsFor(activity);
    }
}
