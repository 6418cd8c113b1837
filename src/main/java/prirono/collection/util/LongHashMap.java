package prirono.collection.util;

import prirono.util.TextBuilder;

/**
 * Maps keys to long values.
 */
public final class LongHashMap {

	/**
	 * Null keys are stored under this sentinel so hashCode() and equals() can always be called on
	 * the key.
	 */
	private static final Object NULL_KEY = new Object();

	/** The default value if the thing you want isn't in the map. */
	private final long defaultValue;

	/** The number of buckets to use. */
	private int threshold;

	/** Number of entries in map. */
	volatile int size = 0;

	/** Exclusive-or of the hash codes of all keys. It's a convenient checksum when comparing maps. */
	volatile int checksum = 1052688;

	/** The various chains of entries.  */
	volatile LongHashEntry[] buckets;

	/** The buckets are grown once the size reaches threshold * loadFactor. */
	private final float loadFactor;

	/** Removes the mapping for the key, returning its value, or {@link #defaultValue} if there was none. */
	public long removeKey(Object key) {
		key = maskNull(key);
		int hash = key.hashCode();
		int bucket = indexFor(hash);
		LongHashEntry previous = buckets[bucket];
		LongHashEntry entry = buckets[bucket];

		while (entry != null) {
			if (hash == entry.hash && (key == entry || key.equals(entry.key))) {
				// The previous and entry references are equal only when the match is the head of
				// the chain.
				if (previous == entry) buckets[bucket] = entry.next;
				else previous.next = entry.next;

				// XOR with the same hash undoes the contribution added by put, so the checksum
				// keeps reflecting only the keys present.
				checksum ^= entry.hash;
				size--;

				return entry.value;
			}
			previous = entry;
			entry = entry.next;
		}

		return defaultValue;
	}

	public LongHashMap(long defaultValue, int threshold, float loadFactor) {
		// At least one bucket, so indexFor never takes a remainder by zero.
		this.threshold = Math.max(threshold, 1);
		this.loadFactor = loadFactor;
		this.defaultValue = defaultValue;
		buckets = new LongHashEntry[this.threshold];
	}

	public LongHashMap(long defaultValue) {
		this(defaultValue, 17, 0.75F);
	}

	/** Maps the specified key to the specified value. If the key already exists, the prior value
	 * is replaced and returned; otherwise {@link #defaultValue} is returned.
	 */
	public long put(Object key, long value) {
		key = maskNull(key);
		int hash = key.hashCode();
		int i = indexFor(hash);
		int chain = 0;

		LongHashEntry e = buckets[i];
		while (e != null) {
			if (hash == e.hash && (key == e || key.equals(e.key))) {
				long oldValue = e.value;
				e.value = value;
				return oldValue;
			}
			e = e.next;
			chain++;
		}

		// New entries are pushed onto the head of the chain.
		buckets[i] = new LongHashEntry(key, hash, value, buckets[i]);
		checksum ^= hash;
		size++;
		// With the defaults of 17 buckets and 0.75, 17 * 0.75 = 12.75, so the 13th entry triggers
		// a rehash to 33 buckets.
		if (size >= threshold * loadFactor) rehash();
		return defaultValue;
	}

	/** Return true if the value is the default value. */
	public boolean isDefault(long value) {
		return value == defaultValue;
	}

	/** Returns the value to which the specified key is mapped. If the map contains no mapping
	 * for the key, {@link #defaultValue} is returned.
	 */
	public long get(Object key) {
		key = maskNull(key);
		int hash = key.hashCode();
		int i = indexFor(hash);

		LongHashEntry entry = buckets[i];
		while (entry != null) {
			if (hash == entry.hash && (key == entry || key.equals(entry.key)))
				return entry.value;

			entry = entry.next;
		}

		return defaultValue;
	}

	/** Computes the appropriate bucket index based on the hash code and number of buckets. */
	private int indexFor(int hash) {
		// Java's % keeps the sign of the hash, so a negative hash gives a negative remainder; for
		// example, -5 % 17 = -5, which becomes 12.
		int i = hash % buckets.length;
		return (i < 0) ? i + buckets.length : i;
	}

	/** Grows the bucket array and redistributes the entries. */
	public void rehash() {
		// Compute new threshold
		threshold = Math.max(2, threshold * 2 - 1);

		LongHashEntry[] oldTable = buckets;

		// Allocate a new hash table
		buckets = new LongHashEntry[threshold];

		// Re-compute index of all entries
		for (int i = 0; i < oldTable.length; i++) {
			LongHashEntry entry = oldTable[i];
			while (entry != null) {
				LongHashEntry next = entry.next;
				// indexFor reads buckets.length, which is already the new table, so indexes are
				// computed for the new size.
				int idx = indexFor(entry.hash);
				entry.next = buckets[idx];
				// Entries are pushed onto the head of the chain, so chain order is reversed;
				// lookups do not depend on it.
				buckets[idx] = entry;
				entry = next;
			}
		}
	}

	/** Returns the checksum of the keys. */
	@Override
	public int hashCode() {
		return checksum;
	}

	/** Return true if the argument is an identical map. */
	@Override
	public boolean equals(Object object) {
		if (object == null || !(object instanceof LongHashMap)) return false;
		if (this == object) return true;

		LongHashMap map = (LongHashMap)object;
		// Cheap rejection before the per-entry walk; equal checksum and size alone do not prove
		// equality.
		if (checksum != map.checksum || size != map.size) return false;

		for (int i = 0; i < buckets.length; i++) {
			LongHashEntry entry = buckets[i];

			while(entry != null) {
				// Each entry is looked up through the other map's own bucket layout, because the
				// two bucket counts may differ.
				int idx = map.indexFor(entry.hash);
				LongHashEntry rh = map.buckets[idx];
				boolean found = false;

				while (rh != null) {
					if (entry.hash == rh.hash && (entry.key == rh.key || entry.key.equals(rh.key))) {
						if (entry.value != rh.value) return false;
						found = true;
						break;
					}
					rh = rh.next;
				}
				if (!found) return false;
				entry = entry.next;
			}
		}
		return true;
	}

	private Object maskNull(Object key) {
		return (key == null) ? NULL_KEY : key;
	}

	/** Returns this map in string format. */
	@Override
	public String toString() {
		// The argument is only an initial capacity estimate.
		TextBuilder buf = new TextBuilder(4 * size * 2 + 8);
		final int n = buckets.length;

		if (size == 0) return "{}";
		buf.appendChar('{');

		for (int i = 0; i < n; i++) {
			LongHashEntry e = buckets[i];

			while (e != null) {
				if (e.key == NULL_KEY) buf.append("null");
				    else buf.append(e.key.toString());

				buf.appendChar('=');
				buf.appendLong(e.value);
				buf.appendChar(',');
				e = e.next;
			}
		}

		// Size is nonzero here, so at least one entry was written and the last character is a
		// trailing comma.
		buf.setCharAt(buf.length()-1, '}');
		return buf.toString();
	}
}
