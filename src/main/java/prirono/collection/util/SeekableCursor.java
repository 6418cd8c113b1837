package prirono.collection.util;

/**
 * A Cursor that also gives access to the last element
 */
public interface SeekableCursor extends Cursor
{
	/**
	 * Shared cursor for empty collections, so no iterator has to be allocated.
	 */
	public static final PositionalCursor EMPTY = EmptyIterator.INSTANCE;


	/** @return the last element of the sequence
	 */
	public Object last();
}
