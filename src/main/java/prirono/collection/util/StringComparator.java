package prirono.collection.util;

public class StringComparator implements KeyComparator
{
	StringComparator()
	{
		super();
	}

	/**
	 * @param left - the first object
	 * @param right - the second object
	 * @return negative if left less than right, positive if left greater than right, 0 if equal
	 */
	public int compare(Object left, Object right)
	{
		// Orders by String.valueOf text, so non-String keys sort by their string form. Null sorts
		// first, and the same reference compares as 0.
		return left == right ? 0 : left  == null ? -1 : right == null ? 1 : String.valueOf(left).compareTo(String.valueOf(right));
	}
}
