package app.core;

import android.os.Handler;
import android.os.Looper;

import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.UserOrGroupOrContact;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus (Otto) and the events posted on it. Handlers run on the main thread:
 * an event posted from another thread is handed to the main thread first.
 */
public final class Events {
    public static final MainThreadBus bus = new MainThreadBus();

    private Events() {
    }

    public static final class MainThreadBus extends Bus {
        public final Handler handler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }

    /** What a screen registers on the bus while it lives: its @Subscribe methods receive the events. */
    public static class Subscriber {
    }

    /** A contact picked in the contact picker. */
    public static final class ContactPicked {
        public final UserOrGroupOrContact contact;

        public ContactPicked(UserOrGroupOrContact contact) {
            this.contact = contact;
        }
    }

    /** The thread list changed: fetched from the server, a message sent, read or deleted. */
    public static final class ThreadsUpdated {
    }

    /** The installations (public keys) of a user were fetched. */
    public static final class InstallationsUpdated {
        public final Long userId;

        public InstallationsUpdated(Long userId) {
            this.userId = userId;
        }
    }

    /** A message of the user's was sent (or failed): the last sent messages changed. */
    public static final class LastSentUpdated {
        public final ThreadMessage message;

        public LastSentUpdated(ThreadMessage message) {
            this.message = message;
        }
    }

    public static final class NicknameUpdated {
        public final Long userId;

        public NicknameUpdated(Long userId) {
            this.userId = userId;
        }
    }

    /** The device contacts were loaded or uploaded. */
    public static final class ContactsUpdated {
    }

    /** A quick reply was sent from compose. */
    public static final class MessageSent {
        public final String text;

        public MessageSent(String text) {
            this.text = text;
        }
    }

    /** A reply was sent from a message screen. */
    public static final class ReplyPosted {
        public final String text;

        public ReplyPosted(String text) {
            this.text = text;
        }
    }
}
