package prirono.collection.util;

/**
 * Natural ascending order of Comparable keys. Null sorts first.
 */
public class AscendingComparator implements KeyComparator
{
	AscendingComparator()
	{
		super();
	}

	public int compare(Object left, Object right)
	{
		return left == right ? 0 : left == null ? -1 : right == null ? 1 : ((Comparable) left).compareTo(right);
	}
}
