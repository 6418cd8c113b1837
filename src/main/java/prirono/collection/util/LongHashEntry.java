package prirono.collection.util;

/**
 * One key/long-value pair of a LongHashMap, linked to the next entry of its bucket's chain.
 */
public final class LongHashEntry {
	/** The key, masked when null. */
	final Object key;

	/** Cached hash code of the key. */
	final int hash;

	/** Associated value. */
	long value;

	/** Next entry in the collision chain. */
	LongHashEntry next;

	LongHashEntry(Object key, int hash, long value, LongHashEntry next) {
		this.key = key;
		this.hash = hash;
		this.value = value;
		this.next = next;
	}
}
