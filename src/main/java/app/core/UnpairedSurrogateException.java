package app.core;

/**
 * An invalid surrogate pair was detected.
 */
public final class UnpairedSurrogateException extends IllegalArgumentException {

  /**
   * Create an instance with the corrupted {@code index} and total {@code length} of the subject.
   */
  public UnpairedSurrogateException(int index, int length) {
    // Index and length go into the message only and are not kept as fields.
    super(StringUtils.join("Unpaired surrogate at index ", index, " of ", length));
  }
}
