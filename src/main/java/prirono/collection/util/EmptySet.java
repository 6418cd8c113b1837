/*
 * Map collection with no entries, reached only through INSTANCE because the constructor is
 * private. Every query gives false, 0, null or an empty array, and both iterators return the
 * shared EmptyIterator.
 */
package prirono.collection.util;

import prirono.util.ArrayUtils;

public final class EmptySet implements MapCollection
{
	public static final EmptySet INSTANCE = new EmptySet(); 
	
	private EmptySet()
	{
		super();
	}

	public boolean contains(Object o)
	{
		return false;
	}

	public int size()
	{
		return 0;
	}

	public Object[] toArray()
	{
		return ArrayUtils.EMPTY_OBJECTS;
	}

	/**
	 * Returns null instead of throwing when there is no element.
	 */
	public Object first()
	{
		return null;
	}

	public BidirectionalCursor keyIterator()
	{
		return EmptyIterator.INSTANCE;
	}

	public boolean isEmpty()
	{
		return true;
	}

	public int copyTo(Object[] dst)
	{
		return 0;
	}

	public Cursor iterator()
	{
		return keyIterator();
	}

	public Object lookup(Object lookupKey)
	{
		return null;
	}

	public BidirectionalCursor valueIterator()
	{
		return EmptyIterator.INSTANCE;
	}
}
