package app.core;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

/** The collection checks and look-ups of the message screen, on Guava. */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> boolean any(Iterable<T> items, Predicate<? super T> predicate) {
        return Iterables.any(items, predicate);
    }

    public static <T> Iterable<T> filter(Iterable<T> items, Predicate<? super T> predicate) {
        return Iterables.filter(items, predicate);
    }

    public static int count(Iterable<?> items) {
        return Iterables.size(items);
    }

    public static <T> T findFirst(Iterable<? extends T> items, Predicate<? super T> predicate, T fallback) {
        return Iterables.find(items, predicate, fallback);
    }

    public static boolean equalIds(Object a, Object b) {
        return Objects.equal(a, b);
    }

    public static <T> T checkNotNull(T reference) {
        return com.google.common.base.Preconditions.checkNotNull(reference);
    }
}
