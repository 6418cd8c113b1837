package prirono.collection.util;

import prirono.Assert;

/**
 * Enumerates a tree in ascending order, for use by {@link RedBlackTreeMap}.
 */

public final class TreeIterator implements EmptyMapView {
	//****************************************************************************************
	// DATA
	//****************************************************************************************

	private Object lastKey, lastValue;
	private TreeNode cursor, lowNode, highNode;
	private boolean fresh;
	final RedBlackTreeMap owner;
	private int expectedModCount;

	//****************************************************************************************
	// FRAMEWORK
	//****************************************************************************************
	/** Constructs an iterator over the specified owner, that will return
	 * successive entries, starting at the given node. */
	public TreeIterator(RedBlackTreeMap owner, TreeNode step) {
		// 'fresh' marks that cursor already points at the next entry to return, which holds before
		// the first step and after a removal.
		this.owner = owner;  fresh = true;
		lastKey = lastValue = null;
		expectedModCount = RedBlackTreeMap.modCountOf(owner);
		cursor = step;

		// Find range of enumeration, or null

		if (RedBlackTreeMap.sizeOf(owner) == 0) lowNode = highNode = null;
		else {
			// The first and last nodes are cached once; hasNext() stops at highNode instead of
			// walking to a null successor.
			lowNode = RedBlackTreeMap.firstNodeOf(owner);
			highNode =  RedBlackTreeMap.lastNodeOf(owner);
		}
	}
    //****************************************************************************************
	// OPERATIONS
	//****************************************************************************************

	/** Removes the current entry, if not already removed, and returns its value. */
	@Override
	public Object removeCurrent() {
		 Object value;

		if (fresh) {
			 value = lastValue;
			} else {
				fresh = true;  lastKey = cursor.key;
				lastValue = cursor.value;

				TreeNode node = cursor;
				// The successor is taken before deletion because deletion restructures the tree.
				cursor = RedBlackTreeMap.successorOf(owner, cursor);
				if (node == lowNode) lowNode = cursor;
				if (node == highNode)
					highNode =  RedBlackTreeMap.predecessorOf(owner, node);
				// deleteNode may move another node's contents into 'node' and unlink that other
				// node, returned as hit.
				TreeNode hit =  RedBlackTreeMap.deleteNodeOf(owner, node);

				// Resynchronizing the count keeps the iterator's own removal from tripping the
				// modification check.
				expectedModCount =  RedBlackTreeMap.modCountOf(owner);
				// hit's entry now lives in 'node', so any reference to hit is redirected there.
				if (hit == lowNode) lowNode = node;
				if (hit == highNode) highNode = node;
				if (hit == cursor) cursor = node;
				if (hit != null) hit.clearLinks();
				value = lastValue;
				}
		 return value;
	}
	@Override
	public Object current() {
			 return fresh ? lastKey : cursor.key;
		 }
	/** Returns the next key. */
	@Override
	public Object next() {
		Object value;

		// Any structural change not made through this iterator reaches the assertion.
		if (expectedModCount != RedBlackTreeMap.modCountOf(owner))
		Assert.checkWithMessage(false, "{%]7ld");

		if (fresh) {
			// After a removal, the cursor already points at the successor, so it is returned
			// without stepping.
			value = cursor.key;  fresh = false;
			lastKey = lastValue = null;
		} else {
			cursor = RedBlackTreeMap.successorOf(owner, cursor);
			value = cursor.key;
		}
		return value;
	}
	/** Returns the value for the next key. */
	@Override
	public Object nextValue() {
		// Steps forward like next(), but returns the value instead of the key.
		next(); return cursor.value;
	}
	/** Return the value associated with the current iterator position. */
	@Override
	public Object currentValue() {
		return fresh ? lastValue : cursor.value;
	}
	@Override
	public boolean hasNext() {
		boolean more = true;

		if (expectedModCount != RedBlackTreeMap.modCountOf(owner))
		Assert.checkWithMessage(false, "{%]7ld");

		// While fresh, a null cursor means a removal took the last entry.
		if  (fresh) { if (cursor == null) more = false; }
		else
		if (cursor == highNode)  more = false;

		return more;
	}
	@Override
	public int size()  {
		 return RedBlackTreeMap.sizeOf(owner);
	}
}
