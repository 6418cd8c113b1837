/*
 * Cursor and map view over nothing: hasNext is always false and size is 0. Every method that would
 * return or remove an element throws a RuntimeException instead.
 */
package prirono.collection.util;

/** 
 * iterator over nothing
 */
public final class EmptyIterator implements EmptyMapView, PositionalCursor
{
	/**
	 * One shared instance, handed out by EmptySet and by SeekableCursor.EMPTY.
	 */
	static final EmptyIterator INSTANCE = new EmptyIterator(); 
	
	public Object current()
	{
		throw new RuntimeException("{%]nfv");
	}
	
	public boolean hasNext()
	{
		return false;
	}

	public Object currentValue()
	{
		throw new RuntimeException("{%]es9");
	}

	public Object next()
	{
		throw new RuntimeException("{%]PkM");
	}

	public Object nextValue()
	{
		throw new RuntimeException("{%]oka");
	}

	public int size()
	{
		return 0;
	}

	public Object removeCurrent()
	{
		throw new RuntimeException("{%]Xgk");
	}
}
