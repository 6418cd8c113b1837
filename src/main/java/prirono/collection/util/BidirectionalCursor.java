package prirono.collection.util;

/**
 * A Cursor over a map that also gives the values.
 */
public interface BidirectionalCursor extends Cursor 
{
	/**
	 * Advances like next(), but returns the value of the entry it moves to.
	 */
	Object nextValue();
	Object currentValue();
}
