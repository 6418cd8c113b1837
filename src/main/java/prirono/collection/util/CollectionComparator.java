package prirono.collection.util;

import prirono.util.ArrayUtils;

public final class CollectionComparator implements KeyComparator
{
	private final KeyComparator keyComparator;
	private final KeyComparator valueComparator;

	public CollectionComparator(KeyComparator keyComparator, KeyComparator valueComparator)
	{
		this.keyComparator = keyComparator;
		this.valueComparator = valueComparator;
	}

	public int compare(Object left, Object right)
	{
		int result = 0;


		final MapCollection leftMap = (MapCollection)left;
		final MapCollection rightMap = (MapCollection)right;

		// The smaller map sorts first. Sizes are non-negative ints, so the subtraction cannot
		// overflow.
		if((result = leftMap.size() - rightMap.size()) == 0)
		{
			// check map key sets
			if(!leftMap.isEmpty())
			{
				// Maps of equal size with different key sets: the map that holds the smallest
				// unshared key sorts first. Example: left {1,3} against right {1,2} returns 1.
				final Object[] keys = leftMap.toArray();
				
				// decide on the first key of left that is missing in right
				for(int key = 0; key < keys.length; key++)
					if(!rightMap.contains(keys[key]))
					{
						// find smallest key of left missing in right
						Object smallest = keys[key];
						for(key++ ; key < keys.length; key++)
							if(!rightMap.contains(keys[key]) && keyComparator.compare(keys[key], smallest) < 0)
								smallest = keys[key];
						
						// check against right					
						for(Cursor rightKeys = rightMap.keyIterator(); rightKeys.hasNext();)
						{
							Object rightKey = rightKeys.next();
							if(!leftMap.contains(rightKey) && keyComparator.compare(rightKey, smallest) < 0)
								return 1;
						}
						
						return -1;
					}

				// Reached only when both key sets are equal. Sorting lets the values be compared
				// in key order rather than in map order.
				ArrayUtils.sortArrayWith(keys, keyComparator);
				
				// compare values in key order
				for(int key = 0; key < keys.length; key++)
					if((result = valueComparator.compare(leftMap.lookup(keys[key]), rightMap.lookup(keys[key]))) != 0)
						return result;
			}
		}

		return result;
	}
}
