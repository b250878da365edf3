/*
 * Thread factory that names each thread with the prefix, a dash and a running count, sets the
 * given priority and marks it daemon. The count lives in the AtomicLong this class extends, so
 * concurrent calls still get distinct numbers, starting at 1.
 */
package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory  extends AtomicLong implements ThreadFactory {
    public final String prefix;
    public final int priority;
    public final boolean useCustomThread;
    public NamedThreadFactory(String prefix,int priority) {
        this.prefix = prefix;
        this.priority = priority;
        this.useCustomThread = false;
    }
    /**
     * Uses Thread.NORM_PRIORITY and plain Thread objects.
     */
    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
        this.priority = Thread.NORM_PRIORITY;
        this.useCustomThread = false;
    }

    public NamedThreadFactory(String prefix,int priority,boolean useCustomThread)
    {
        this.prefix = prefix;
        this.priority = priority;
        this.useCustomThread = useCustomThread;
    }
    @Override
    public Thread newThread(Runnable r)
    {
        // incrementAndGet yields 1 for the first thread, so the prefix "io" gives io-1, then io-2.
        String name = prefix + '-' + incrementAndGet();

        // useCustomThread only selects the NamedThread subclass, which behaves like Thread but can
        // be told apart by type.
        Thread t = useCustomThread ? new NamedThread(r, name) : new Thread(r, name);
        t.setPriority(priority);
        // Daemon threads do not keep the JVM running once all other threads have ended.
        t.setDaemon(true);
        return t;
    }
    @Override
    public String toString() {
        return StringUtils.appendAndBuild(StringUtils.newBuilder("RxThreadFactory["), prefix, "]");
    }
    public static final class NamedThread extends Thread {
        public NamedThread(Runnable run, String name) {
            super(run, name);
        }
    }
}
