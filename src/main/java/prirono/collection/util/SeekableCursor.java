package prirono.collection.util;

/**
 * A Cursor that can also remove the element it stands on
 */
public interface SeekableCursor extends Cursor
{
	/**
	 * Shared cursor for empty collections, so no iterator has to be allocated.
	 */
	public static final PositionalCursor EMPTY = EmptyIterator.INSTANCE;


	/** Removes the current element from the collection.
	 * @return the removed element
	 */
	public Object removeCurrent();
}
