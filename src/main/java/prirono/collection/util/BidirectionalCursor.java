package prirono.collection.util;

/**
 * A Cursor that can also step backwards.
 */
public interface BidirectionalCursor extends Cursor 
{
	/**
	 * Backward counterpart of next().
	 */
	Object previous();
	Object last2();
}
