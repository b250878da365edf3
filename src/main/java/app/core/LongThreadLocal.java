/*
 * Per-thread Long value; each thread reads zero until it sets its own.
 */
package app.core;

public final class LongThreadLocal extends ThreadLocal<Long> {
  @Override public final Long initialValue() {
    return 0L;
  }
}
