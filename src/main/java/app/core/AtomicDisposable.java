/*
 * A Disposable that holds another Disposable in an atomic reference, so the contained one can be
 * swapped atomically and is disposed through DisposableHelper acting on this reference.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicDisposable extends AtomicReference<Disposable> implements Disposable {

    public AtomicDisposable() {
    }

    public AtomicDisposable(Disposable initial) {
        lazySet(initial);
    }

    @Override public void dispose() {
        DisposableHelper.dispose(this);
    }
}
