/*
 * Orders Long values through Comparators.compareLongs. Identical references give 0, and null sorts
 * before any non-null value.
 */
package prirono.collection.util;

public class LongComparator implements KeyComparator
{
	public int compare(Object left, Object right)
	{
		return left == right ?
				0 :
				left  == null ? 
						-1 :
							right == null ?
									1 :
									Comparators.compareLongs(((Long)left).longValue(), ((Long)right).longValue());
	}

	/**
	 * Package-private, so only code in this package creates instances.
	 */
	LongComparator()
	{
		super();
	}

}
