/*
 * Orders objects by passing their toString texts to Comparators.compareIgnoreCase. Identical
 * references give 0, and null sorts first.
 */
package prirono.collection.util;

public class ToStringComparator implements KeyComparator
{
	ToStringComparator()
	{
		super();
	}

	public int compare(Object left, Object right)
	{
		return left == right ? 
				0 : 
					left  == null ? 
					-1 : 
						right == null ? 
						1 : 
							Comparators.compareIgnoreCase(left.toString(),right.toString());
	}
}
