/*
 * Walks both collections' iterators in step and returns the first nonzero element comparison. When
 * one collection runs out first, it orders before the other.
 */
package prirono.collection.util;

/**
 * Lexicographic ordering of collections, element by element
 */
public final class LexicographicComparator implements KeyComparator
{
	private final KeyComparator comparator;

	public LexicographicComparator(KeyComparator comparator)
	{
		this.comparator = comparator;
	}

	public int compare(final Object left, final Object right)
	{
		final Cursor a = ((ObjectCollection)left).iterator();
		final Cursor b = ((ObjectCollection)right).iterator();

		int result;
		while(a.hasNext())
			if(!b.hasNext())
				return 1;
			else
				if((result = comparator.compare(a.next(),b.next())) != 0)
					return result;
		// Left is exhausted here, so a right side with elements left makes left a prefix: [1,2]
		// against [1,2,3] gives -1.
		return b.hasNext() ? -1 : 0;
	}
}
