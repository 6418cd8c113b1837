/*
 * Growable int list that also acts as a RangeMapper, so sorting code can compare (map) and swap
 * (onPosition) elements by index. Adding grows the backing array by half when it is full. get and
 * the RangeMapper methods index the array directly, so callers must keep indices below size.
 */
package prirono.util;

import prirono.collection.util.Comparators;

public final class IntList implements RangeMapper {

	// -------- Fields --------

	private int[] data;
	private int size = 0;

	// -------- Methods --------

	public void add(final int value) { ensureCapacity(); data[size++] = value; }

	/**
	 * initialCapacity may be 0; the first add then grows the array to 2.
	 */
	public IntList(final int initialCapacity) { data = new int[initialCapacity]; }

	private void grow(final int newCapacity) {
		final var newData = new int[newCapacity];
		System.arraycopy(data, 0, newData, 0, size);
		data = newData;
	}

	@Override
	public void onPosition(final int start, final int end) { final int tmp = data[start]; data[start] = data[end]; data[end] = tmp; }
	/**
	 * Only neighbouring pairs are checked, so 0 or 1 elements count as sorted. The unsigned mode
	 * compares bit patterns, so -1 ranks above 1.
	 */
	public boolean isSorted(final boolean ascending, final boolean unsigned) {
		if (ascending) {
			if (unsigned) for (int i = 1; i < size; i++) { if (MathUtils.isGreaterUnsigned(data[i - 1], data[i])) return false; }
			else for (int i = 1; i < size; i++) { if (data[i - 1] > data[i]) return false; }
		}
		else if (unsigned) for (int i = 1; i < size; i++) { if (MathUtils.isLessUnsigned(data[i - 1], data[i])) return false; }
		else for (int i = 1; i < size; i++) { if (data[i - 1] < data[i]) return false; }
		return true;
	}

	@Override
	public int map(final int start, final int end) { return Comparators.compareInts(data[start], data[end]); }

	/**
	 * E.g. a length of 10 grows to 15; lengths 0 and 1 grow to 2.
	 */
	private void ensureCapacity() { if (size == data.length) grow(Math.max(data.length * 3 / 2, 2)); }
	/**
	 * Shrinks the array to exactly size elements; the next add then grows it again.
	 */
	public void trimToSize() {
		final var newData = new int[size];
		System.arraycopy(data, 0, newData, 0, size);
		data = newData;
	}
	@Override
	public String toString() { return PropertyDump.format(data, 0, size); }
	public int get(final int index) { return data[index]; }
}
