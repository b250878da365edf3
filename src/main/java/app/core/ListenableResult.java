package app.core;

import com.google.common.util.concurrent.AbstractFuture;

/** A result that comes later and tells its listeners (a settable Guava ListenableFuture). */
public final class ListenableResult<V> extends AbstractFuture<V> {

    public static <V> ListenableResult<V> create() {
        return new ListenableResult<>();
    }

    public static <V> ListenableResult<V> of(V value) {
        ListenableResult<V> result = new ListenableResult<>();
        result.set(value);
        return result;
    }

    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }
}
