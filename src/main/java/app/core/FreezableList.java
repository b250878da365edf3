/*
 * Base list that can be switched to read-only. Each mutating method it overrides calls
 * ensureMutable first, and that throws UnsupportedOperationException once freeze has cleared the
 * mutable flag. Subclasses supply the storage through AbstractList's access methods.
 */
package app.core;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

public abstract class FreezableList<E> extends AbstractList<E> implements ProtoInternal.ListWithFreeze<E>
{
	public boolean mutable = true;

	@Override
	public boolean add(E o)
	{
		ensureMutable();

		return super.add(o);
	}

	@Override
	public boolean addAll(Collection<? extends E> c)
	{
		ensureMutable();

		return super.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c)
	{
		ensureMutable();

		return super.addAll(index, c);
	}

	@Override
	public void clear()
	{
		ensureMutable();

		super.clear();
	}

	@Override
	public boolean equals(Object o)
	{
		if( o == this )
			return true;

		if( !(o instanceof List) )
			return false;

		// A list that is not random-access falls back to AbstractList's iterator comparison. A
		// random-access list is compared here index by index with get.
		if( !(o instanceof RandomAccess) )
			return super.equals(o);

		List<E> other = (List<E>) o;

		int size = size();

		if( size != other.size() )
			return false;

		for( int i = 0; i < size; i++ )
		{
			if( !get(i).equals(other.get(i)) )
				return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int size = size();
		int hashCode = 1;

		// Uses the same 31-based formula as List.hashCode, so equal lists of other List classes
		// hash alike. For example, [1, 2] gives (1*31+1)*31+2 = 994.
		for( int i = 0; i < size; i++ )
			hashCode = hashCode * 31 + get(i).hashCode();

		return hashCode;
	}

	@Override
	public boolean remove(Object o)
	{
		ensureMutable();

		return super.remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> c)
	{
		ensureMutable();

		return super.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c)
	{
		ensureMutable();

		return super.retainAll(c);
	}

	@Override
	public final void freeze()
	{
		mutable = false;
	}

	@Override
	public boolean isMutable()
	{
		return mutable;
	}

	public void ensureMutable()
	{
		if( !mutable )
			throw new UnsupportedOperationException();
	}
}
