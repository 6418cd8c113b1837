/*
 * Keeps one CircularBuffer per index plus a running total in count. poll, size, isEmpty and
 * toArray read that total instead of summing the buffers, so set and poll must keep it in step.
 * Elements enter via set at a chosen index and leave via poll. first peeks at the element poll
 * would take next, and iteration is not supported.
 */
package prirono.util;

import prirono.Assert;
import prirono.OperationException;
import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectCollection;

/**
 * A queue made of a fixed number of sub-queues; elements are taken from the lowest-indexed non-empty sub-queue first.
 */
public final class MultiQueue implements ObjectCollection {
	
	// -------- Fields --------

	private int count;
	private final CircularBuffer[] queues;

	// -------- Methods --------

	public Object poll() {
		if (isEmpty()) return null;

		// count drops before the scan. If no buffer yields an element, the assertion reports the
		// count that was out of step.
		count--;
		for (int i = 0; i < queues.length; i++) { final var q = queues[i]; if (!q.isEmpty()) return q.pollFirst(); }
		Assert.checkWithMessage(false, "{%]nto" + count);
		return null;
	}

	/**
	 * A negative queueCount gives zero sub-queues, and then every set fails its index check.
	 */
	public MultiQueue(final int queueCount) { queues = new CircularBuffer[Math.max(0, queueCount)]; for (int i = 0; i < queues.length; i++) queues[i] = new CircularBuffer(0); }

	@Override public boolean isEmpty() { return count == 0; }

	@Override
	public Object first() {
		if (isEmpty()) return null;

		for (int i = 0; i < queues.length; i++) { final var q = queues[i]; if (!q.isEmpty()) return q.first(); }
		Assert.checkWithMessage(false, "{%]nto" + count);
		return null;
	}

	@Override
	public Object[] toArray() {
		final var array = new Object[count];
		fillArray(array, 0);
		return array;
	}

	/**
	 * Copies the sub-queues in index order, so the array matches poll order. It returns count
	 * rather than the end position.
	 */
	public int fillArray(final Object[] result, int position) {
		for (int i = 0; i < queues.length; i++) position += queues[i].copyIntoAt(result, position);
		return count;
	}

	/**
	 * Appends to the tail of the chosen sub-queue; e.g. after set(2, a) and then set(0, b), poll
	 * returns b first.
	 */
	public void set(final int queue, final Object o) { if (queue < 0 || queue >= queues.length) Assert.checkWithMessage(false, "{%]Nob" + queue); queues[queue].addLast(o); count++; }

	@Override public Cursor iterator() { throw new OperationException(); }
	@Override
	public boolean contains(final Object o) {
		boolean found = false;
		for (int i = 0; i < queues.length; i++) { if (queues[i].contains(o)) { found = true; break; } }
		return found;
	}

	@Override public int size() { return count; }

	/**
	 * Copies from index 0 and returns the element count.
	 */
	@Override public int copyTo(final Object[] result) { return fillArray(result, 0); }
}
