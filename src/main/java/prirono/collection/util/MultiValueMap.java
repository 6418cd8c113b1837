package prirono.collection.util;

import prirono.Assert;

/**
 * A map that holds a set of values for each key.
 * <p>
 * A key is only present while it has at least one value.
 */
public final class MultiValueMap implements ObjectCollection, Lookup
{
	/** maps each key to an ObjectSet of its values */
	private final HashArrayMap	map      = new HashArrayMap();

	/**
	 * Add a value for a key if not already added
	 * @return whether the value was not already present for the key
	 */
	public boolean put(Object key, Object value)
	{
		// The set of values for a key is created lazily, on the key's first value.
		ObjectSet values = (ObjectSet) map.lookup(key); 
		if(values == null)
		{
			values = new ObjectSet();
			// The empty set is stored before the value goes in. The very next line fills it, so
			// the map never keeps a key with no values.
			map.put(key, values);
		}

		// add adds the value. It returns true only when the value was not already in the
		// set.
		return values.add(value);
	}

	/**
	 * @return the values stored for a key, or null if there are none
	 */
	public ObjectCollection get(Object key)
	{
		ObjectSet values = (ObjectSet) map.lookup(key);
		// Class rule: a stored set is never empty. remove() keeps this by dropping the key
		// together with its last value.
		Assert.check(values == null || !values.isEmpty());
		return values;
	}

	/**
	 * Remove a value for a key; the key is removed with its last value.
	 * @return whether the value was present for the key
	 */
	public boolean remove(Object key, Object value)
	{
		ObjectSet values = (ObjectSet) map.lookup(key);
		if(values==null)
			return false;

		if(values.remove(value))
		{
			// Dropping the emptied key keeps contains(), size() and keys() limited to keys that
			// still have values.
			if(values.isEmpty())
				map.remove(key);
			return true;
		}
		else
			return false;
	}

	public EmptyMapView keys()
	{
		return map.copyIterator();
	}

	public Object first()
	{
		return map.first();
	}

	/**
	 * An array of the keys
	 */
	public Object[] toArray()
	{
		return map.toArray();
	}

	/**
	 * Same as get(Object)
	 */
	public Object lookup(Object key)
	{
		return get(key);
	}

	/**
	 * Copy all keys, ignore values
	 */
	public int copyTo(Object[] dst)
	{
		return map.copyKeys(dst, /*dstOffset=*/0);
	}

	public Cursor iterator()
	{
		return iterator4();
	}

	public EmptyMapView iterator4()
	{
		return map.iterator3();
	}

	public boolean isEmpty()
	{
		return map.isEmpty();
	}

	public int size()
	{
		// Counts keys, not values.
		return map.size();
	}

	/**
	 * @return whether the key has any values
	 */
	public boolean contains(Object o)
	{
		return map.lookup(o)!=null;
	}
}
