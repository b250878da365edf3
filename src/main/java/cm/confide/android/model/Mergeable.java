/*
 * Lets a type take in values from another T through mergeFrom, which returns a boolean.
 */
package cm.confide.android.model;

public interface Mergeable<T> {

    boolean mergeFrom(T t);

}
