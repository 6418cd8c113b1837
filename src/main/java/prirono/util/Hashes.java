package prirono.util;

public final class Hashes {

	// ---- Static methods ----

	/** 64 -> 32 bit mix function. */
	public static int hashLong(final long key0) {
		long x = key0;
		x = (~x) + (x << 18); // x = (x << 18) - x - 1;
		x = x ^ (x >>> 31);
		x = x * 21; // x = (x + (x << 2)) + (x << 4);
		x = x ^ (x >>> 11);
		x = x + (x << 6);
		x = x ^ (x >>> 22);
		// Keeps the low 32 bits of the mixed value.
		return (int) x;
	}

	/** Hash combinator; mixes two ints into a long and hash that with a long-to-int hash. */
	public static int hashIntPair(final int key1, final int key2) { return hashLong((key1 & 0xFFFFFFFFL) | (long) key2 << 32); }

	/**
	 * 32-bit mix of constant adds, shifts and xors; overflow wraps.
	 */
	public static int hashInt(final int key) {
		int x = key;
		x = x + 0x7ed55d16 + (x << 12);
		x = x ^ (x >>> 19) ^ 0xc761c23c;
		x = (x + 0x165667b1) + (x << 5);
		x = (x + 0xd3a2646c) ^ (x << 9);
		x = (x + 0xfd7046c5) + (x << 3);
		x = x ^ (x >>> 16) ^ 0xb55a4f09;
		return x;
	}

	public static int hashObjects(final Object key1, final Object key2) {
		// A null key hashes as 0, the same as an object whose hashCode is 0.
		return hashIntPair(key1 != null ? key1.hashCode() : 0, key2 != null ? key2.hashCode() : 0);
	}
}
