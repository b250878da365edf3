package app.core;

/**
 * Passes the item through unchanged; fails if no current context is set.
 */
public final class ResultPassthrough implements Mapper {
  @Override public Object call(Object value) {
    Transfers.Entry transfer = (Transfers.Entry) value;
    if (TransferContext.INSTANCE.getCurrent() == null) {
      // Throwing null raises NullPointerException when no transfer context is current.
      throw null;
    }
    return transfer;
  }
}
