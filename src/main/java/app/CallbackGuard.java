package app;

import java.util.concurrent.atomic.AtomicBoolean;

/** Lets a completion run once, however many answers arrive. */
public final class CallbackGuard {
    private final AtomicBoolean done;

    private CallbackGuard(boolean done) {
        this.done = new AtomicBoolean(done);
    }

    /** done: whether it has run already. */
    public static CallbackGuard create(boolean done) {
        return new CallbackGuard(done);
    }

    /** Runs the completion unless it has run. */
    public void run(Runnable completion) {
        if (done.compareAndSet(false, true)) completion.run();
    }
}
