package prirono.collection.util;

/**
 * Elements are the keys of a hash map, all mapped to one shared sentinel.
 */
public final class ObjectSet implements SetView
{
	/**
	 * value stored for every element
	 */
	private static final Object	sentinel	= new Object();

	/**
	 * keys are the elements, values are the sentinel
	 */
	private final HashArrayMap	map;

	public ObjectSet()
	{
		this.map = new HashArrayMap();
	}

	/** remove and return the first element */
	public Object pop()
	{
		// Takes the map's first key and removes it from the set.
		Object value = map.first();
		map.remove(value);
		return value;
	}

	/**
	 * @param initialCapacity
	 */
	public ObjectSet(int initialCapacity)
	{
		map = new HashArrayMap(initialCapacity);
	}

	/**
	 * Add an object this set
	 * @param o
	 *        object to add
	 * @return whether it was not already contained
	 */
	public boolean add(Object o)
	{
		// The sentinel is non-null, so a null from put means o was not yet in the set.
		return map.put(o, sentinel)==null;
	}

	public boolean remove(Object o)
	{
		return map.remove(o)!=null;
	}

	public boolean contains(Object o)
	{
		return map.contains(o);
	}

	public boolean equals(Object o)
	{
		// equals and hashCode both delegate to the map, so equal sets share a hash code.
		return o instanceof ObjectSet && map.equals(((ObjectSet) o).map);
	}

	@Override
	public int hashCode()
	{
		return map.hashCode();
	}

	public Object[] toArray()
	{
		return map.toArray();
	}

	public Object first()
	{
		return map.first();
	}

	public int copyTo(Object[] dst)
	{
		return map.copyKeys(dst,0);
	}

	public Cursor iterator()
	{
		return iterator6();
	}

	/**
	 * Adds every element of c. Returns true if any of them was new.
	 */
	public boolean containsAll(ObjectCollection c)
	{
		boolean changed = false;
		Cursor items = c.iterator();
		while(items.hasNext())
			changed |= add(items.next());
		return changed;
	}

	public SeekableCursor iterator6()
	{
		return map.iterator3();
	}

	/**
	 * Adds every array element, duplicates included. Returns true if at least one was new.
	 */
	public boolean addElements(Object[] os)
	{
		boolean modified = false;
		for(int i = 0;i<os.length;i++)
			modified |= add(os[i]);
		return modified;
	}

	public boolean isEmpty()
	{
		return map.isEmpty();
	}

	public int size()
	{
		return map.size();
	}

	/**
	 * The number of elements held now, as size() gives it.
	 */
	public int getCurrentLength()
	{
		return size();
	}
}
