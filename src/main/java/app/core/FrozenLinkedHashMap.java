/*
 * Insertion-ordered map that can be frozen: once the public mutable flag is false, clear, put,
 * putAll and remove throw UnsupportedOperationException, while reads keep working. put and putAll
 * refuse null keys and values before storing anything. equals and hashCode treat byte[] values by
 * content rather than identity, so maps holding equal arrays compare equal and hash alike.
 * EMPTY_MAP is a shared instance frozen as the class loads.
 */
package app.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class FrozenLinkedHashMap<K, V> extends LinkedHashMap<K, V>   {
    public FrozenLinkedHashMap() { }
    public FrozenLinkedHashMap(Map<K, V> map) {
        super(map);
    }
    @Override
    public final void clear() {
        ensureMutable();

        super.clear();
    }
    @Override
    public final Set<Map.Entry<K, V>> entrySet() {
        return isEmpty() ? Collections.<Map.Entry<K, V>>emptySet() : super.entrySet();
    }
    @SuppressWarnings("unchecked")
    @Override
    public final boolean equals(Object o) {
        // Any Map can be compared, not just this class; a non-Map gives false.
        if (o instanceof Map) {
            Map<K, V> other = (Map) o;
            boolean result = true;
            if (this != other) {
                if (this.size() == other.size()) {
                    // With the sizes equal, it is enough that each entry here has its key in the
                    // other map with a matching value.
                    Iterator it = this.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry=(Map.Entry) it.next();
                        if (other.containsKey(entry.getKey())) {
                            Object thisValue = entry.getValue();
                            Object otherValue = other.get(entry.getKey());
                            // Arrays match by content, so {1,2} equals another {1,2}; a byte[] set
                            // against a non-array value falls to equals and fails.
                            if ((thisValue instanceof byte[]) && (otherValue instanceof byte[])) {
                                if (Arrays.equals((byte[]) thisValue, (byte[]) otherValue)) {
                                    continue;
                                }
                            } else if (thisValue.equals(otherValue)) {
                                continue;
                            }
                        }
                        result = false;
                        break;
                    }
                } else {
                    result = false;
                }
            }
            return result;
        }
        return false;
    }
    @Override
    public final int hashCode() {
        int hashCode = 0;
        Iterator<Map.Entry<K, V>> entryItem = this.entrySet().iterator();
        while (entryItem.hasNext()) {
            Map.Entry<K, V> entry = entryItem.next();
            // Adds key hash XOR value hash per entry, so the total does not depend on iteration
            // order; hashValue hashes byte[] by content to agree with equals.
            hashCode = hashCode + (hashValue(entry.getKey()) ^ hashValue(entry.getValue()));
        }
        return hashCode;
    }
    @Override
    public final V put(K key, V value) {
        ensureMutable();
        ProtoSupport.checkNotNull(key);
        if (value == null) {
            // throw null raises a NullPointerException, so a null value is refused before anything
            // is stored.
            throw null;
        }
        return super.put(key, value);
    }
    @Override
    public final void putAll(Map<? extends K, ? extends V> m) {
        ensureMutable();
        // Every key and value is checked before super.putAll copies any entry.
        for (K key : m.keySet()) {
            ProtoSupport.checkNotNull(key);
            ProtoSupport.checkNotNull(m.get(key));
        }
        super.putAll(m);
    }
    @Override
    public final V remove(Object key) {
        ensureMutable();
        return super.remove(key);
    }
    public static int hashValue(Object obj) {
        if (obj instanceof byte[]) {
            return ProtoSupport.hashBytes((byte[])obj);
        }
        // An EnumValue cannot be hashed here, so hashCode on a map holding one throws
        // UnsupportedOperationException.
        if (obj instanceof ProtoSupport.EnumValue) {
            throw new UnsupportedOperationException();
        }
        return obj.hashCode();
    }

    /**
     * Each mutator calls this first, so a frozen map throws before any change.
     */
    public final void ensureMutable() {
        if (!this.mutable) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Public and non-final; nothing in this class sets it back to true.
     */
    public boolean mutable = true;
    public static final FrozenLinkedHashMap EMPTY_MAP = new FrozenLinkedHashMap();

    static {
        // Freezing EMPTY_MAP here makes every mutator on the shared instance throw.
        EMPTY_MAP.mutable = false;
    }
}
