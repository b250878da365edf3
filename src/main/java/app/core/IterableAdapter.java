package app.core;

import java.util.Iterator;

/**
 * Each iterator call goes to the wrapped Iterable anew.
 */
public final class IterableAdapter implements ItemSequence {
    public final Iterable iterable;
    public IterableAdapter(final Iterable iterable) {
        this.iterable=iterable;
    }
    @Override
    public Iterator iterator() {
        return iterable.iterator();
    }
}
