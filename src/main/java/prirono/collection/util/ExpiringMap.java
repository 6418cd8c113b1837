package prirono.collection.util;

import prirono.Assert;
import prirono.Clock;
import prirono.util.HeapNode;
import prirono.util.NodeHeap;
import prirono.util.Pair;

/** An associative array whose entries expire at a given time. A separate heap
 * orders the entries by expiry time, so that expired entries can be trimmed
 * from its top.
 */

public final class ExpiringMap implements MapCollection {
	//****************************************************************************************
	// DATA
	//****************************************************************************************

    /** Orders entries by expiry time. */
    private final NodeHeap expiryQueue = new NodeHeap(Comparators.byLong);

	/**
	 * Maps each key to its heap node; the node's value is the deadline as a Long, and its owner is
	 * the (key, value) Pair.
	 */
	private final HashArrayMap index = new HashArrayMap();

    private final Clock clock;
    //****************************************************************************************
    // FRAMEWORK
    //****************************************************************************************
    /** Instantiates an instance that uses the given clock for time stamps. */
    public ExpiringMap(Clock clock) {
        this.clock = clock;
    }
	//****************************************************************************************
	// OPERATIONS
	//****************************************************************************************
	/** Remove all the elements that have expired. */
	public final void expireEntries() {
		// Every key has exactly one heap node, so the two sizes must match.
		Assert.check(expiryQueue.size() ==  index.size());

		long now = clock.currentTime();
		while (!expiryQueue.isEmpty()) {
			HeapNode top = expiryQueue.peek();
			
			Long value = (Long)top.getValue();

			// Only entries whose deadline is strictly after now survive, so a deadline equal to
			// now counts as expired.
			if (value.longValue() > now) break;
			 Object key = ((Pair)top.getOwner()).first;

			// The heap and the index are trimmed together to keep their sizes equal.
			expiryQueue.remove(top);
			 index.remove(key);
		}
	}
	/** Removes the object with a matching key from this collection, if any, and
	 * returns the corresponding value.
	 */
	public final Object remove(Object key) {
		// Expiring first means an expired key returns null here.
		expireEntries();
		HeapNode entry = (HeapNode)index.remove(key);
		if (entry == null) return null;
		Pair pair = (Pair)entry.getOwner();
		expiryQueue.remove(entry);
		// The returned value is the Pair's second element, the stored value.
		key = pair.second;
		return key;
	}
	static NodeHeap expiryQueueOf(ExpiringMap owner) {
		return owner.expiryQueue;
	}
	static HashArrayMap indexOf(ExpiringMap owner) {
		return owner.index;
	}
	static Object valueOf( Object item) {
		return unwrapValue(item);
	}
	@Override
	public Cursor iterator() {
		return keyIterator();
	}
	/** Adds the specified key-value pair, associated with the given expiry time. As with hash
	 * objects in general, the expiry time should be considered constant for the duration
	 * of the object's residence in the hash; changes to it will not change its position
	 * in the queue or affect the expiration algorithm.
	 * <p>
	 * @param key
	 * The key.
	 * @param value
	 * The value.
	 * @param time
	 * The expiration time.
	 */
	public final void put(Object key, Object value, long time) {
		// Removing first leaves a single heap node per key, so re-putting a key replaces its
		// deadline.
		remove(key);
		Pair pair = new Pair(key, value);
		// Boxed as Long because expireEntries casts the heap value back to Long.
		Long deadline = new Long(time);
		HeapNode entry = expiryQueue.insert(deadline, pair);
		index.put(key, entry);
	}
	/** Returns a dynamic enumeration of the live elements in the collection. */
	@Override
	public final BidirectionalCursor keyIterator() {
		expireEntries();
		return new ViewIterator(this);
	}
	/** Returns a dynamic enumeration of the live elements in the collection. */
	@Override
	public final BidirectionalCursor valueIterator() {
		return keyIterator();
	}
	/** Returns true if the collection is empty. */
	@Override
	public final boolean isEmpty() {
		
		 // Does not expire first, so entries past their deadline count until another call trims
		 // them.
		 return index.isEmpty();
	}
	/** Returns the number of entries. */
	@Override
	public final int size() {
		 return  index.size();
	}
	/** Returns an arbitrary contained item, if there is any. */
	@Override
	public final Object first() {
		expireEntries();
		return index.first();
	}
	/** Returns the value associated with the given key. */
	@Override
	public final Object lookup(Object key) {
		expireEntries();
		// The index yields the heap node, which is unwrapped to the stored value.
		key = index.lookup(key);
		return key == null ? null : unwrapValue(key);
	}
	/** Extracts the stored value from a heap node held in the index. */
	private static Object unwrapValue(Object item) {
		return ((Pair) ((HeapNode)item).getOwner()).second;
	}
	/** Returns a mutable array of all the contents in some arbitrary order. */
	@Override
	public final Object[] toArray() {
		 expireEntries();
		 return index.toArray();
	}
	/** Copies all the contents into the given array, returning the number copied. */
	@Override
	public final int copyTo(Object[] array) {
		 expireEntries();
		 return index.copyTo(array);
	}
	/** Return true if the collection contains the key. */
	@Override
	public final boolean contains(Object object) {
		 expireEntries();
		 return index.contains(object);
	}
}
