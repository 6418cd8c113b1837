/*
 * Keeps each key's HeapNode in two structures: index, a HashArrayMap from key to node for lookups,
 * and order, a NodeHeap sorted by the KeyComparator for first and pollFirstValue. put, remove and
 * pollFirstValue update both together, and removed nodes are cleared and pooled for reuse by later
 * puts. Size, membership, iteration and array copies answer from index alone.
 */
package prirono.collection.util;

import prirono.util.HeapEntry;
import prirono.util.HeapNode;
import prirono.util.NodeHeap;

public final class LinkedMap implements MapCollection {

	private final CircularBuffer pool = new CircularBuffer (16);
	private final HashArrayMap index = new HashArrayMap ();
	private final NodeHeap order;

	@Override
	public boolean contains (final Object k) {
		return index.contains (k);
	}

	public LinkedMap(final KeyComparator c){
		order = new NodeHeap (c);
	}

	@Override
	public Object lookup(final Object k){
		final HeapNode e = (HeapNode) index.lookup (k);
		return (e == null) ? null : e.getValue ();
	}

	@Override
	public boolean isEmpty(){
		return index.isEmpty ();
	}

	@Override
	public int size(){
		return index.size ();
	}

	// reuses a pooled node when one is available
	private HeapNode newEntry (final Object k, final Object v) {
		if (pool.isEmpty ()) {
			return new HeapEntry (v,k);
		}
		else {
			// Reuses the most recently pooled node.
			final HeapNode e = (HeapNode) pool.removeLast ();
			e.setValue (k);
			e.replaceValue (v);
			return e;
		}
	}

	private void recycle(final HeapNode e) {
		// Keeps at most 16 cleared nodes; further ones are dropped for garbage collection, and
		// clearing stops pooled nodes from referencing old keys and values.
		final int poolSize = pool.size();
		if (poolSize < 16) {
			pool.add (e);
			e.replaceValue(null);
			e.setValue(null);
		}
	}

	public Object put (final Object k, final Object v) {
		final HeapNode found = (HeapNode) index.lookup (k);
		// An existing key keeps its node: the value is replaced and order.update restores the
		// node's heap position.
		if (found != null) {
			final Object oldValue = found.replaceValue (v);
			order.update (found);
			return oldValue;
		}
		else {
			final HeapNode e = newEntry (k,v);
			index.put (k,e);
			order.add (e);
			return null;
		}
	}

	public Object pollFirstValue () {
		if (order.isEmpty ()) {
			return null;
		}
		else {
			final HeapNode e = order.poll ();
			// Read before recycle clears the node, then used as the key for removing the index
			// entry.
			final Object result = e.getOwner ();
			recycle (e);
			index.remove (result);
			return result;
		}
	}

	public Object remove (final Object k) {
		final HeapNode e = (HeapNode) index.remove (k);
		if (e == null) {
			return null;
		}
		else {
			order.remove (e);
			// Read before recycle clears the node.
			final Object v = e.getValue ();
			recycle (e);
			return v;
		}
	}

	@Override
	public Object first () {
		final HeapNode e = order.peek ();
		// An empty heap gives null.
		return (e == null) ? null : e.getOwner ();
	}

	public Object reversed () {
		return order.peekValue ();
	}

	@Override
	public Cursor iterator () {
		return keyIterator();
	}

	@Override
	public BidirectionalCursor keyIterator () {
		return index.iterator3 ();
	}

	@Override
	public BidirectionalCursor valueIterator () {
		return index.copyIterator ();
	}

	@Override
	public Object[] toArray() {
		final Object[] array = new Object[size()];
		copyIntoAt(array, 0);
		return array;
	}

	public int copyIntoAt(Object[] array, int offset) {
		// Keys come from index, not from the heap.
		return this.index.copyKeys(array, offset);
	}

	@Override
	public int copyTo(Object[] array) {
		return copyIntoAt(array, 0);
	}

}
