/*
 * Stores map entries as two parallel CircularBuffers, keys and values, where position i of one
 * pairs with position i of the other. Lookup and remove find the key's position in keys with
 * indexOf and then use the same position in values. put, remove and both putAll methods change the
 * two buffers in step, so their sizes stay equal. Size, emptiness, membership, first, copyTo and
 * toArray answer from keys alone, and every cursor handed out is a PairIterator over this map.
 */
package prirono.collection.util;

import prirono.util.TextAppender;
import prirono.util.TextBuilder;
import prirono.util.Transformer;

public final class ArrayMap implements MutableMap, Transformer {

	private final CircularBuffer keys;
	private final CircularBuffer values;

	@Override
	public TextAppender transform (TextAppender result) {
		// Output has the form {k1=v1,k2=v2}; an empty map yields {}.
		result.appendChar('{');
		for(int i = 0; i < keys.size(); i++) {
			if (i != 0) {
				result.appendChar(',');
			}
			result.appendObject(keys.getAt(i)).appendChar('=').appendObject(values.getAt(i));
		}
		result.appendChar('}');
		return result;
	}

	@Override
	public Cursor iterator () {
		return iterator3 ();
	}
	
	@Override
	public BidirectionalCursor keyIterator () {
		return iterator3 ();
	}

	@Override
	public BidirectionalCursor valueIterator () {
		return copyIterator ();
	}

	@Override
	public boolean contains(Object key) {
		return keys.contains(key);
	}

	@Override
	public boolean isEmpty() {
		return this.keys.isEmpty();
	}

	@Override
	public int size() {
		return this.keys.size();
	}

	@Override
	public String toString() {
		// Starts the builder at 32 characters per entry, e.g. 96 for three entries.
		return transform(new TextBuilder(this.keys.size() * 32)).toString();
	}

	@Override
	public Object put (final Object k,final Object v) {
		// Appends without searching for k, so a repeated key adds a second pair, and lookup and
		// remove then act on the earliest one.
		keys.add(k);
		values.add(v);
		return null;
	}

	@Override
	public Object lookup (final Object k) {
		int idx = keys.indexOf (k);
		return (idx < 0) ? null : values.getAt (idx);
	}

	@Override
	public Object remove (final Object k) {
		int idx = keys.indexOf (k);
		if (idx < 0) {
			return null;
		}
		else {
			// Removes the key first and then the value at the same index, so the two buffers stay
			// aligned.
			keys.removeAt (idx);
			return values.removeAt (idx);
		}
	}

	@Override
	public EmptyMapView copyIterator () {
		return new PairIterator (this);
	}

	public ArrayMap (final int initialCapacity) {
		keys = new CircularBuffer (initialCapacity);
		values = new CircularBuffer (initialCapacity);
	}
	
	public ArrayMap () {
		// Each buffer starts with 4 slots.
		this (4);
	}
	
	public void putAll(BidirectionalCursor c) {
		while (c.hasNext()) {
			// next yields the key and currentValue the value paired with it.
			this.keys.add(c.next());
			this.values.add(c.currentValue());
		}
	}

	@Override
	public void putAll (final MapCollection other) {
		// A null or empty source adds nothing.
		if (other == null || other.isEmpty ()) {
			return;
		} 
		else {
			putAll (other.valueIterator ());
		}
	}
	
	/**
	 * Package-level accessors that let other classes in this package reach the parallel buffers.
	 */
	static CircularBuffer valuesOf (final ArrayMap owner) {
		return owner.values;
	}

	static CircularBuffer keysOf (final ArrayMap owner) {
		return owner.keys;
	}

	@Override
	public int copyTo(Object[] buffer) {
		return this.keys.copyTo(buffer);
	}

	@Override
	public Object[] toArray() {
		return this.keys.toArray();
	}

	@Override
	public Object first () {
		return keys.first ();
	}

	@Override
	public EmptyMapView iterator3 () {
		return new PairIterator (this);
	}

}
