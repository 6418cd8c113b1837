package prirono.collection.util;

/**
 * Iteration over the elements of a collection.
 */
public interface Cursor
{
	/** @return the current element of the sequence
	 */
	Object current();

	/**
	 * @return the next element
	 */
	Object next();

	/**
	 * @return whether there are more elements
	 */
	boolean hasNext();

	/**
	 * The number of elements to iterate over,
	 * total, not just from where the iterator is now.
	 * @return the size of this iterator
	 */
	int size();
}
