/*
 * Reads, prepares, merges and freezes List fields of arbitrary objects by raw field offset through
 * UnsafeAccessor. When a copy or wrapper is needed, it writes the new list straight back into the
 * same field. MUTABLE casts every field value to ProtoInternal.ListWithFreeze and copies frozen
 * lists. GENERIC also recognises unmodifiable wrappers, ReadOnlyList, ListWrapper and unboxed
 * freezable lists. The private constructor limits subclasses to these two nested ones.
 */
package app.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListFieldAccessor
{
	public static final ListFieldAccessor GENERIC = new GenericListAccessor();
	public static final ListFieldAccessor MUTABLE = new MutableListAccessor();

	public abstract <L> void mergeLists(Object lhs, Object rhs, long offset);
	public abstract void makeImmutable(Object lhs, long offset);
	public abstract <L> List<L> getList(Object source, long offset);

	private ListFieldAccessor()
	{
	}

	public static final class MutableListAccessor extends ListFieldAccessor
	{
		@Override
		public void makeImmutable(Object lhs, long offset)
		{
			// The list is frozen in place, so the field keeps the same object and needs no write.
			getMutableList(lhs, offset).freeze();
		}

		@Override
		@SuppressWarnings("unchecked")
		public <L> void mergeLists(Object lhs, Object rhs, long offset)
		{
			// Example: lhs holds frozen [a] and rhs holds [b, c]. Both lists are non-empty, so lhs
			// is copied with capacity 3, b and c are appended, and the copy is stored in lhs. If
			// lhs is empty, the rhs list object itself is stored in lhs. If rhs is empty, lhs is
			// stored back unchanged.
			ProtoInternal.ListWithFreeze<L> mine = getMutableList(lhs, offset);
			ProtoInternal.ListWithFreeze<L> other = getMutableList(rhs, offset);

			int size1 = mine.size();
			int size2 = other.size();

			if( size1 > 0 && size2 > 0 )
			{
				if( !mine.isMutable() )
					mine = mine.mutableCopyWithCapacity(size1 + size2);

				mine.addAll(other);
			}

			Object value = size1 > 0 ? mine : other;
			UnsafeAccessor.UNSAFE.putObject(lhs, offset, value);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <L> List<L> getList(Object source, long offset)
		{
			ProtoInternal.ListWithFreeze<L> mutable = getMutableList(source, offset);

			// A frozen list is replaced by a mutable copy with twice its size as capacity, or 10
			// when it is empty, so 4 elements give 8. The copy is written back so later reads see
			// it.
			if( !mutable.isMutable() )
			{
				int size = mutable.size();
				mutable = mutable.mutableCopyWithCapacity(size == 0 ? 10 : size * 2);

				UnsafeAccessor.UNSAFE.putObject(source, offset, mutable);
			}

			return mutable;
		}

		/**
		 * A field holding anything other than a ListWithFreeze fails here with ClassCastException.
		 */
		public static <E> ProtoInternal.ListWithFreeze<E> getMutableList(Object source, long offset)
		{
			Object value = UnsafeAccessor.getObject(source, offset);
			return (ProtoInternal.ListWithFreeze<E>) value;
		}
	}

	public static final class GenericListAccessor extends ListFieldAccessor
	{
		/**
		 * Runtime class that Collections.unmodifiableList returns for the empty list. A field list
		 * of this class or a subclass is treated as already unmodifiable.
		 */
		public static final Class<?> UNMODIFIABLE_LIST_CLASS = Collections.unmodifiableList(Collections.emptyList()).getClass();

		@Override
		public void makeImmutable(Object lhs, long offset)
		{
			List<?> list = (List<?>) UnsafeAccessor.getObject(lhs, offset);
			final List<?> replacement;

			// A ReadOnlyList and any list not matched below are wrapped with
			// Collections.unmodifiableList, and the wrapper is stored in the field.
			if( list instanceof ReadOnlyList )
			{
				replacement = Collections.unmodifiableList(list);
			}
			else if( UNMODIFIABLE_LIST_CLASS.isAssignableFrom(list.getClass()) )
			{
				// Already an unmodifiable list
				return;
			}
			else if( list instanceof UnboxedCollection && list instanceof ProtoInternal.ListWithFreeze )
			{
				ProtoInternal.ListWithFreeze<?> freezable = (ProtoInternal.ListWithFreeze<?>) list;

				// Freezing keeps the same object in the field, so this branch returns without a
				// write.
				if( freezable.isMutable() )
					freezable.freeze();

				return;
			}
			else
			{
				replacement = Collections.unmodifiableList(list);
			}

			UnsafeAccessor.UNSAFE.putObject(lhs, offset, replacement);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <L> void mergeLists(Object lhs, Object rhs, long offset)
		{
			final List<L> rhsList = (List<L>) UnsafeAccessor.getObject(rhs, offset);
			// prepareList runs before the sizes are read and asks for room for rhs's size.
			// Example: lhs holds unmodifiable [x] and rhs holds [y, z]. lhs becomes an ArrayList
			// of capacity 3, and y and z are appended to give [x, y, z]. When lhs was empty, the
			// fresh empty list that prepareList stored is then replaced by the rhs list object
			// itself.
			List<L> lhsList = prepareList(lhs, offset, rhsList.size());

			final int size = lhsList.size();
			final int rhsSize = rhsList.size();

			if( size > 0 && rhsSize > 0 )
				lhsList.addAll(rhsList);

			Object value = size > 0 ? lhsList : rhsList;
			UnsafeAccessor.UNSAFE.putObject(lhs, offset, value);
		}

		@Override
		public <L> List<L> getList(Object source, long offset)
		{
			// On an empty field, 10 becomes the initial capacity of the new list.
			return prepareList(source, offset, 10);
		}

		@SuppressWarnings("unchecked")
		public static <L> List<L> prepareList(Object source, long offset, int requestedSize)
		{
			List list = (List) UnsafeAccessor.getObject(source, offset);

			// An empty field is always replaced by a new empty list of the matching kind with
			// capacity requestedSize, even when the old list could be changed.
			if( list.isEmpty() )
			{
				if( list instanceof ReadOnlyList )
				{
					list = new ArrayBackedList(requestedSize);
				}
				else if( list instanceof UnboxedCollection && list instanceof ProtoInternal.ListWithFreeze )
				{
					list = ((ProtoInternal.ListWithFreeze) list).mutableCopyWithCapacity(requestedSize);
				}
				else
				{
					list = new ArrayList<>(requestedSize);
				}

				UnsafeAccessor.UNSAFE.putObject(source, offset, list);
			}
			else if( UNMODIFIABLE_LIST_CLASS.isAssignableFrom(list.getClass()) )
			{
				// Copy the unmodifiable list into a mutable one with room for the requested elements.
				AbstractList al = new ArrayList<>(list.size() + requestedSize);
				// With 3 elements and requestedSize 10 the copy starts at capacity 13. The copy,
				// not the wrapper, is stored and returned.
				al.addAll(list);
				UnsafeAccessor.UNSAFE.putObject(source, offset, al);

				list = al;
			}
			else if( list instanceof ListWrapper )
			{
				ArrayBackedList al = new ArrayBackedList(list.size() + requestedSize);
				// al.size() is 0 here, so the wrapped list's elements fill the new ArrayBackedList
				// from the start.
				al.addAll(al.size(), (ListWrapper) list);
				UnsafeAccessor.UNSAFE.putObject(source, offset, al);

				list = al;
			}
			else if( list instanceof UnboxedCollection && list instanceof ProtoInternal.ListWithFreeze )
			{
				//ensure the list is mutable and has the requested capacity.
				ProtoInternal.ListWithFreeze mutable = (ProtoInternal.ListWithFreeze) list;
				// A list that is still mutable is returned as it is. Only a frozen one is swapped
				// for a copy sized size plus requestedSize.
				if( !mutable.isMutable() )
				{
					list = mutable.mutableCopyWithCapacity(list.size() + requestedSize);
					UnsafeAccessor.UNSAFE.putObject(source, offset, list);
				}
			}

			// Any other non-empty list, such as a plain ArrayList, reaches here unchanged and
			// without a write.
			return list;
		}
	}
}
