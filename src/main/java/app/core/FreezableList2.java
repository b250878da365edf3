/*
 * Base for lists that start mutable and can be frozen. Once frozen, add, addAll, remove,
 * removeAll, retainAll and clear throw UnsupportedOperationException through checkMutable.
 * Subclasses supply get and size, as AbstractList requires. equals and hashCode follow the List
 * contract, with a direct index loop when the other list is RandomAccess.
 */
package app.core;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

public abstract class FreezableList2<E> extends AbstractList<E> implements ProtoInternal.ListWithFreeze<E> {
  public boolean mutable = true;

  public FreezableList2() {
    super();
  }

  @Override public boolean add(E object) {
    checkMutable();
    return super.add(object);
  }

  @Override public boolean addAll(int location, Collection<? extends E> collection) {
    checkMutable();
    return super.addAll(location, collection);
  }

  @Override public boolean addAll(Collection<? extends E> collection) {
    checkMutable();
    return super.addAll(collection);
  }

  @Override public void clear() {
    checkMutable();
    super.clear();
  }

  @Override public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof List)) {
      return false;
    }
    // Other list types fall back to AbstractList's iterator comparison, which avoids repeated
    // get(i) calls on sequential lists.
    if (!(object instanceof RandomAccess)) {
      return super.equals(object);
    }
    final List<?> that = (List<?>)object;
    final int size = size();
    if (size != that.size()) {
      return false;
    }
    for (int i = 0; i < size; i++) {
      if (!get(i).equals(that.get(i))) {
        return false;
      }
    }
    return true;
  }

  @Override public int hashCode() {
    final int size = size();
    int hashCode = 1;
    for (int i = 0; i < size; i++) {
      // Uses the same 31-based formula as List.hashCode, so equal lists hash alike; for example,
      // [2, 3] gives (31 + 2) * 31 + 3 = 1026.
      hashCode = hashCode * 31 + get(i).hashCode();
    }
    return hashCode;
  }

  @Override public boolean remove(Object object) {
    checkMutable();
    return super.remove(object);
  }

  @Override public boolean removeAll(Collection<?> collection) {
    checkMutable();
    return super.removeAll(collection);
  }

  @Override public boolean retainAll(Collection<?> collection) {
    checkMutable();
    return super.retainAll(collection);
  }

  /**
   * Freezing is one-way, since no method here sets the flag back to true.
   */
  @Override public final void freeze() {
    this.mutable = false;
  }

  @Override public boolean isMutable() {
    return mutable;
  }

  /**
   * Each overridden mutator calls this first, so a frozen list throws before any change is made.
   */
  public final void checkMutable() {
    if (!mutable) {
      throw new UnsupportedOperationException();
    }
  }
}
