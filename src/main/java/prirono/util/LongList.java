/*
 * Growable long list with removal at either end, lookup by value and in-place sorting. It
 * implements RangeMapper, so ArrayUtils.sortRange can compare and swap its elements by index.
 * Slots at or beyond size are ignored by every reader.
 */
package prirono.util;

import prirono.collection.util.Comparators;

public final class LongList implements RangeMapper {
	
	// -------- Fields --------

	private long[] data;
	private int size = 0;

	// -------- Methods --------

	private void grow() {
		// Runs before every add and does nothing until the array is full.
		if (size != data.length) return;

		// E.g. a length of 64 becomes 96, and an empty array becomes 4.
		final var newData = new long[Math.max(data.length * 3 / 2, 4)];

		System.arraycopy(data, 0, newData, 0, size);
		data = newData;
	}

	public long[] toArray() { final var array = new long[size]; System.arraycopy(data, 0, array, 0, size); return array; }

	@Override public int map(final int start, final int end) { return Comparators.compareLongs(data[start], data[end]); }

	public LongList() { this(64); }

	@Override
	public void onPosition(final int start, final int end) { final var tmp = data[start]; data[start] = data[end]; data[end] = tmp; }

	public void add(final long l) { grow(); data[size++] = l; }

	/**
	 * A size of 0 shares ArrayUtils.EMPTY_LONGS, which the first add replaces with a new array.
	 */
	public LongList(final int size) { if (size != 0) data = new long[size]; else data = ArrayUtils.EMPTY_LONGS; }

	/**
	 * Shifts every remaining element down one slot, so the cost grows with size. The list must not
	 * be empty.
	 */
	public long removeFirst() { final long result = data[0]; System.arraycopy(data, 1, data, 0, --size); return result; }
	@Override
	public String toString() { return PropertyDump.format(data, 0, size); }

	public long get(final int index) { return data[index]; }

	/**
	 * Sorts the first size elements in place through this list's own map and onPosition.
	 */
	public void sort() { ArrayUtils.sortRange(this, 0, size); }

	public long removeLast() { return data[--size]; }

	/**
	 * The value comes before the index.
	 */
	public void set(final long value, final int i) { data[i] = value; }

	/**
	 * Scans only the first size elements and returns -1 when l is absent.
	 */
	public int indexOf(final long l) { int i = 0; for (i = 0; i < size; i++) if (data[i] == l) return i; return -1; }

	public int size() { return size; }

	public boolean isEmpty() { return size == 0; }

	/**
	 * Empties the list and keeps its array.
	 */
	public void clear() { size = 0; }
}
