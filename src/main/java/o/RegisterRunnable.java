/*
 * Defers a bus registration: the subscriber is registered only when run() is called, on whichever
 * thread runs it.
 */
package o;

import com.squareup.otto.Bus;

/** Registers a subscriber on the bus. */
public final class RegisterRunnable implements Runnable {
    private final Bus bus;
    private final Object subscriber;

    public RegisterRunnable(Bus bus, Object subscriber) {
        this.bus = bus;
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        bus.register(subscriber);
    }
}
