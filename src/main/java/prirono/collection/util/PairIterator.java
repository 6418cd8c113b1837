package prirono.collection.util;

import java.util.NoSuchElementException;

/**
 * Enumerates key-value pairs of an {@link ArrayMap}.
 */
public final class PairIterator implements EmptyMapView {
//****************************************************************************************
// DATA
//****************************************************************************************

	/** The collection over which we are iterating. */
	final ArrayMap owner;

	/** The index of the current entry. */
	private int index;

	/** True before the first step, and after the current entry has been removed. */
	private boolean onKey;

	/** The key and value of the most recently removed entry. */
	private Object key, value;

//****************************************************************************************
// FRAMEWORK
//****************************************************************************************

	/** Stores the specified map. */
	public PairIterator(ArrayMap owner) {
		// Starting with onKey set means the first step only clears the flag and leaves index at 0.
		this.owner = owner;  index = 0;  onKey = true;
	}
//****************************************************************************************
// OPERATIONS
//****************************************************************************************
	@Override
	public Object current() {
		// After a removal this still returns the removed key, not the entry that moved into its
		// place.
		return onKey ? key :ArrayMap.keysOf(owner).getAt(index);
	}

	/** Removes the current entry, if not already removed, and returns its value. */
	@Override
	public Object removeCurrent() {
		// A second call after a removal returns the same value and removes nothing further.
		if (onKey)
			 return value;
		onKey = true;
		// Key and value are removed at the same index so the two lists stay aligned; index is left
		// unchanged because hasNext() then treats the entry at index as the next one to return.
		key = ArrayMap.keysOf(owner).removeAt(index);
		value =  ArrayMap.valuesOf(owner).removeAt(index);
		return value;
	}
	/** Returns the value of the current entry. */
	@Override
	public Object currentValue() {
		return onKey ? value :  ArrayMap.valuesOf(owner).getAt(index);
	}
	/** Steps to the next entry and returns its key. */
	@Override
	public Object next() {
		advanceIndex();  return current();
	}
	/** Steps to the next entry and returns its value. */
	@Override
	public Object nextValue() {
		advanceIndex();  return currentValue();
	}
	@Override
	public boolean hasNext() {
		// While onKey is set, the entry at index has not been returned yet, so it still counts as
		// remaining.
		return onKey
			? index < ArrayMap.keysOf(owner).size() : index + 1 < ArrayMap.keysOf(owner).size();
	}
	private void advanceIndex() {
		if (!hasNext()) throw new NoSuchElementException();
		// On the first step or after a removal, the step consumes the entry already at index
		// instead of incrementing.
		if (onKey) { value = key = null;  onKey = false; }
		else index++;
	}
	@Override
	public int size() {
		return ArrayMap.keysOf(owner).size();
	}
}
