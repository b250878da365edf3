/*
 * Source from which a single value of type M is taken by calling poll.
 */
package app.core;

public interface Pollable<M> {
  M poll();
}
