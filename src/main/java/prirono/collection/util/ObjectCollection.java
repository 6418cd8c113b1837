package prirono.collection.util;

/**
 * A collection whose contents can be enumerated in some order.
 * <p>
 * Some collections allow duplicate entries, and some don't. All
 * collections return an enumeration whose first method is {@link
 * Cursor#next}. Some collections return the items in the order they
 * were added, or possibly sorted by some feature of the items, while
 * other collections make no promises about the order of the enumeration.
 */
public interface ObjectCollection {
//****************************************************************************************
// OPERATIONS
//****************************************************************************************
	/** Returns an iterator that will return the entries, starting at the
	 * {@link Cursor#next} method. */
	public Cursor iterator();
	/** Returns a mutable array of all the contents in some arbitrary order. */
	public Object[] toArray();
	/** Copies all the contents into the given array, returning the number copied. */
	public int copyTo(Object[] object);
	/** Returns true if the collection includes the argument. */
	public boolean contains(Object item);
	/** Returns the number of entries. */
	public int size();
	/** Returns true if the collection is empty. */
	public boolean isEmpty();
	/** Returns an arbitrary contained item, if there is any. */
	public Object first();
}
