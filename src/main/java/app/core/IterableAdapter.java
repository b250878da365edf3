/*
 * Presents a Java Iterable as a Kotlin Sequence; each iterator() call delegates to the wrapped
 * Iterable, so the sequence can be iterated as often as the Iterable allows.
 */
package app.core;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class IterableAdapter implements Sequence {
    public final Iterable iterable;
    public IterableAdapter(final Iterable iterable) {
        this.iterable=iterable;
    }
    @Override
    public Iterator iterator() {
        return iterable.iterator();
    }
}
