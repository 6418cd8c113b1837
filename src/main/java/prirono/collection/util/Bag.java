package prirono.collection.util;

/** Bag is a set with duplicates.
 * Each element can appear multiple times in a Bag, but the only
 * difference between two Bags is the number of times each element
 * appears.
 */
public final class Bag
{
	/*map is from Object=>Integer
	 *All Objects are in the Bag (appear at least once).
	 *Lookup in a Bag determines the number of times an
	 *Object appears inside it.
	 */
	private final HashArrayMap counts = new HashArrayMap();
  
	/** Add a new Object to the Bag.
	 * @return the number of times the Object was in the
	 * Bag previous to this method, no matter how few/many.
	 */
	public int add(Object o)
	{
		// A missing key stands for a count of zero, so no key is ever stored with a count of 0.
		Integer n = (Integer) counts.lookup(o);
		if (n==null)
		{
			counts.put(o, Integer.valueOf(1)); // Add a new Object
			return 0;
		}
		else
		{
			// Example: after three adds the count is 3, and this third call returned 2.
			counts.put(o, Integer.valueOf(n.intValue()+1)); // Increase n by 1
			return n.intValue();
		}
	}
  
	/** Remove one Object from the Bag.
	 * @return the number of times the Object occurred in the Bag
	 * before the removal. 
	 * Return 0 if the Object is not in the Bag. 
	 */
	public int remove(Object o)
	{
		Integer n = (Integer) counts.lookup(o);
		int return_value;
		if (n==null) return_value = 0; // Nothing to remove
		else
		{
			return_value = n.intValue();
			// At a count of 1 the key is removed rather than stored as 0. This keeps isEmpty() and
			// equals() true to the bag's contents.
			if (return_value==1)
				counts.remove(o); // Remove last
			else
				counts.put(o, Integer.valueOf(return_value-1)); // Reduce n by 1
		}
		return return_value;
	}

	/** Check two Bags for equality.
	 * @return true iff they contain the same
	 * Objects with otherwise equal n for each.
	 */
	public boolean equals(Object o)
	{
		if (o==null || o.getClass()!=getClass()) return false;
		Bag other = (Bag) o;
		// Bags are equal when every element has the same count, whatever order the adds came in.
		return other.counts.equals(counts);
	}

	public int hashCode()
	{
		return counts.hashCode();
	}
  
	/** isEmpty returns true iff the Bag contains no elements.
	 */
	public boolean isEmpty()
	{
		return counts.isEmpty();
	}

  
	/** Return the Bag as a view with Objects as keys and Integers as values.
	 */
	public ObjectCollection view()
	{
		// Returns the live count map itself, so later adds and removes show through it.
		return counts;
	}
  
}
