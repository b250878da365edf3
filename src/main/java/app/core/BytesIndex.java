/*
 * Maps byte-array keys to lists of payload entries of one class. Raw arrays compare by identity,
 * so each lookup wraps the bytes in a ByteKey, whose equals and hashCode work on content. getByKey
 * returns an empty list for an unknown key, and getDefaultEntries looks up the Prefixes.DEFAULT
 * key. ByteKey and IndexEntry both copy the arrays they receive, so later changes by the caller do
 * not alter the stored keys.
 */
package app.core;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Allows retrieving a {@link IndexEntry} by byte array lookup.
 */
public final class BytesIndex<P> {
  /**
   * The list stored under a key is handed to callers as is, without a copy.
   */
  public final ConcurrentMap<ByteKey, List<IndexEntry<P>>> entriesByKey = new ConcurrentHashMap<>();
  @Nullable public IndexEntry<P> fallback;
  public final Class<P> type;

  public BytesIndex(Class<P> type) {
    this.type = type;
  }

  @NotNull public List<IndexEntry<P>> getByKey(@NotNull byte[] key) {
    final List<IndexEntry<P>> entries = entriesByKey.get(new ByteKey(key));
    // A missing key yields an empty immutable list, so callers never get null.
    return entries == null ? Collections.emptyList() : entries;
  }

  @NotNull public List<IndexEntry<P>> getDefaultEntries() {
    return getByKey(Prefixes.DEFAULT);
  }

  public static class ByteKey implements Comparable<ByteKey> {
    @NotNull public final byte[] bytes;

    public ByteKey(@NotNull final byte[] bytes) {
      super();
      this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    /**
     * Shorter keys sort first, then the first differing byte decides, compared as signed values.
     * For example, lengths 2 and 3 give -1, and {1,-1} sorts before {1,5} because -1 - 5 = -6.
     */
    @Override public int compareTo(final ByteKey that) {
      if (bytes.length != that.bytes.length) {
        return bytes.length - that.bytes.length;
      }
      for (int i = 0; i < bytes.length; i++) {
        if (bytes[i] != that.bytes[i]) {
          return bytes[i] - that.bytes[i];
        }
      }
      return 0;
    }

    @Override public boolean equals(final Object obj) {
      if (!(obj instanceof BytesIndex.ByteKey)) {
        return false;
      }
      final ByteKey k = (ByteKey)obj;
      return Arrays.equals(bytes, k.bytes);
    }

    @Override public int hashCode() {
      // The hash is based on content and consistent with equals, so equal arrays reach the same
      // map entry.
      return Arrays.hashCode(bytes);
    }

    @NotNull @Override public String toString() {
      return Preconditions.encode(bytes);
    }
  }

  public static final class IndexEntry<P> {
    @NotNull public final P payload;
    @NotNull public final byte[] keyBytes;
    public final EntryInfo info;
    public final EntrySource source;

    public IndexEntry(@NotNull final P payload, @NotNull final byte[] keyBytes, EntryInfo info, EntrySource source, int keyId) {
      super();
      this.payload = payload;
      // The key is copied here, and getBytes returns another copy, so the stored key cannot be
      // changed from outside.
      this.keyBytes = Arrays.copyOf(keyBytes, keyBytes.length);
      this.info = info;
      this.source = source;
    }

    @Nullable public final byte[] getBytes() {
      if (keyBytes == null) {
        return null;
      }
      return Arrays.copyOf(keyBytes, keyBytes.length);
    }
  }
}
