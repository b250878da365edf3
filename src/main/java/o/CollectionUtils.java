/*
 * Copies a collection into a new set that drops duplicates but keeps first-seen order.
 */
package o;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** Collection helpers. */
public final class CollectionUtils {
    private CollectionUtils() {}

    public static <T> Set<T> toSet(Collection<T> items) {
        return new LinkedHashSet<>(items);
    }
}
