package prirono.collection.util;

import java.util.NoSuchElementException;

/**
 * A map backed by a red-black tree whose keys are ordered by a {@link KeyComparator}.
 */

public final class RedBlackTreeMap implements MutableMap {
	private TreeNode root = null;
	private int size = 0, modCount = 0;

	private final KeyComparator comparator;

	@Override
	public Object remove(Object key) {
		// An empty map returns null without calling the comparator; a stored null value also
		// returns null.
		if (size == 0) return null;
		 TreeNode node = root;
		 while (true) {
		 	int diff = comparator.compare(key, node.key);
		 	// deleteNode may swap contents with another node and unlink that one instead, but the
		 	// node it returns holds the removed key and value.
		 	if (diff == 0) return deleteNode(node).clearLinks().value;
		 	if (diff < 0) { if (node.left  == null) return null; node = node.left;  }
		 	else
		 	if (diff > 0) { if (node.right == null) return null; node = node.right; }
		 }
	}
	@Override
	public boolean contains(Object o) {
		 return findNode(o, false) != null;
	}
	@Override
	public Cursor iterator() {
		 return entryIterator();
	}
	@Override
	public EmptyMapView copyIterator() {
		 return entryIterator();
	}
	@Override
	public Object[] toArray() {
		 Object[] array = new Object[size]; copyTo(array, 0); return array;
	}
	@Override
	public int copyTo(Object[] array) {
		 return copyTo(array, 0);
	}
	public Object last() {
		 return lastNode().key;
	}
	@Override
	public Object first() {
		 return minNode().key;
	}
	@Override
	public int size() {
		 return size;
	}
	@Override
	public boolean isEmpty() {
		 return size == 0 ;
	}
	public void clear() {
		 modCount++;  size = 0;  root = null;
	}
	@Override
	public BidirectionalCursor keyIterator() {
		 return entryIterator();
	}
	@Override
	public BidirectionalCursor valueIterator() {
		 return copyIterator();
	}
	@Override
	public Object put(Object key, Object value) {
		 TreeNode hit = root;
		if ( hit == null) {
			// In this tree, red == true marks a black node, so the first node becomes a black
			// root.
			root = new TreeNode(null, key, value);
			root.red = true;
			modCount++;
			size++;
			return null;
		} else {
			// Insert the new node into the tree
			int diff;
			while (true)
				if ((diff = comparator.compare(key, hit.key)) == 0)  {
					// Replacing a value leaves modCount unchanged, so open iterators stay valid.
					Object old = hit.value; hit.value = value; return old;
				}
				else
				if (diff < 0)
					if (hit.left == null) break;
					else hit = hit.left;
				else
				if (diff > 0)
					if (hit.right == null) break;
					else hit = hit.right;

			TreeNode inserted = new TreeNode(hit, key, value);
			// diff still holds the last nonzero comparison, which picks the empty side the loop
			// stopped at.
			if ( diff > 0 ) hit.right = inserted;
			else  hit.left = inserted;

			modCount++;  size++;

			// Rebalance tree
			TreeNode parent, grandpa;
			while (true) {
				parent = inserted.parent;

				// The fix-up reached the root, which is painted black.
				if (parent == null) {
					 inserted.red = true;
				return null;
				} else
				if (parent.red)
				return null;

				TreeNode sibling;
				grandpa = parent.parent;
				if (grandpa.left == parent)  sibling = grandpa.right;
				else sibling = grandpa.left;
				// A black or absent uncle ends recoloring and calls for rotation; a red uncle is
				// recolored and the check repeats from the grandparent.
				if (sibling == null || sibling.red) break;
				sibling.red = true;
				parent.red = true;
				grandpa.red = false;
				// The grandparent is now red and may conflict with its own parent, so the loop
				// continues from there.
				inserted = grandpa;
			}
			grandpa.red = false;
			boolean type1 = grandpa.left == parent;
			boolean type2 = parent.left == inserted;
			// A zig-zag (parent and node on opposite sides) needs two rotations; a straight line
			// needs one.
			if (type1 ^ type2) {
				// Inner node insertion: double rotation
				rotate(parent, !type2);
				rotate(grandpa, type2);
				inserted.red = true;
			} else {
				// Outer node insertion: single rotation
				rotate(grandpa, !type2);
				parent.red = true;
			}
		}
		return null;
	}
	@Override
	public Object lookup(Object key) {
		 TreeNode hit = findNode(key, false);
		 return  hit == null ? null : hit.value;
	}
	@Override
	public void putAll(MapCollection map) {
		 BidirectionalCursor it = map.valueIterator();
		 while (it.hasNext()) put(it.next(), it.currentValue());
	}
	private TreeNode deleteNode(TreeNode tree) {
		// Size is decremented first, so zero means the last node was removed, and the parity below
		// uses the new size.
		modCount++;  size--;

		// Perform a standard delete, then balance below

		if ( size == 0) root = null;
		else {
			// If both children are present, swap the node with its successor
			// or predecessor, then perform the delete there

			if (tree.left != null && tree.right != null) {
				 // Alternating between successor and predecessor by size parity spreads removals
				 // over both subtrees.
				 TreeNode swapTo = size % 2 == 0
				 ? successor(tree) : predecessor(tree);

				 // Contents are swapped instead of relinking nodes, so the node unlinked and
				 // returned is swapTo, carrying the deleted key and value.
				 Object tmp = tree.key;
				 tree.key = swapTo.key;
				 swapTo.key = tmp;

				 tmp = tree.value;  tree. value = swapTo.value;
				 swapTo.value = tmp;

				 tree = swapTo;
			}

		 	TreeNode inorderRT =
			tree.left == null ? tree.right : tree.left;

			// Link the substituted node to its new parent
			if (inorderRT != null) inorderRT.parent = tree.parent;

			if (tree.parent == null) {
				// The deleted node was the root
				root = inorderRT;
				// Size is still nonzero here, so the removed root had exactly one child, and that
				// child becomes the black root.
				inorderRT.red = true;
			} else {
				if (tree.parent.left == tree)
					 tree.parent.left = inorderRT;
					else tree.parent.right = inorderRT;

				// Removing a black node must preserve the black height
				if (tree.red) {

					// A red replacement is simply painted black
					if (inorderRT == null || inorderRT.red ) {
						TreeNode sibling, hit = tree.parent;
						// inorderRT may be null, so the sibling is found by comparing it against
						// hit's left link.
						while (hit != null) {
							 boolean replaceLtFromRt = hit.left == inorderRT;
							 if (replaceLtFromRt)  sibling = hit.right;
							 else sibling = hit.left;

							 // If the sibling is red, rotate it above the parent and retry
							 if (sibling != null && !sibling.red) {
								 rotate(hit, replaceLtFromRt);
								 hit.red = false;  sibling.red = true;
							 } else {
							 	if (replaceLtFromRt) {
							 		// If the sibling's outer child is black
									if ( sibling.right == null || sibling.right.red) {
										if ( sibling.left == null || sibling.left.red) {
											 // Both children black: recolor the sibling and move up
											sibling.red = false;
											// A red parent painted black restores the black height
											// and ends the fix-up; otherwise the deficit moves up
											// one level.
											if (!hit.red) { hit.red = true; break; }
											TreeNode up = hit.parent;
											inorderRT = hit;  hit = up; continue;
										}
										// Inner child red: double rotation
										sibling.left.red = hit.red;  hit.red = true;
										rotate(sibling,!replaceLtFromRt);
										rotate(hit, replaceLtFromRt);
										break;
									}
							 		// Outer child red: single rotation
									sibling.red = hit.red;  hit.red = true;
									sibling.right.red = true;
									rotate(hit, replaceLtFromRt);
									break;
							 	}
							 	// If the sibling's outer child is black
								if ( sibling.left == null || sibling.left.red) {
									if ( sibling.right == null || sibling.right.red) {
										// Both children black: recolor the sibling and move up
										sibling.red = false;
										if (!hit.red) { hit.red = true; break; }
										TreeNode up = hit.parent;
										inorderRT = hit;  hit = up; continue;
									}
									// Inner child red: double rotation
									sibling.right.red = hit.red;  hit.red = true;
									rotate(sibling, !replaceLtFromRt);
									rotate(hit, replaceLtFromRt);
									break;
								}
								// Outer child red: single rotation
								sibling.red = hit.red;  hit.red = true;
								sibling.left.red = true;
								rotate(hit, replaceLtFromRt);
								break;
							}
						}
					} else inorderRT.red = true;
				}
			}
		}
		return tree;
	}
    /**
     * The child on the side being raised (right for a left rotation) must be non-null.
     */
    private void rotate(TreeNode tree, boolean rotateLeft) {
    	TreeNode hit;
    	if (rotateLeft) {
			hit = tree.right;
			tree.right = hit.left;
			if (tree.right != null ) tree.right.parent = tree;
			hit.left = tree;
    	} else {
			hit = tree.left;
			tree.left = hit.right;
			if (tree.left != null ) tree.left.parent = tree;
			hit.right = tree;
    	}
		// Relink permanent nodes
		hit.parent = tree.parent;
		tree.parent = hit;

		// If tree was the root, reassign the root
		if (hit.parent == null) root = hit;
		else
		// Which side swap?
		if (hit.parent.left == tree) hit.parent.left = hit;
		else  hit.parent.right = hit;
    }
	private TreeNode minNode() {
		 if (size == 0) throw new NoSuchElementException();
		 TreeNode hit = root;
		 while (hit.left != null) hit = hit.left;
		 return hit;
	}
	private TreeNode lastNode() {
		 if (size == 0) throw new NoSuchElementException();
		 TreeNode hit = root;
		 while (hit.right != null) hit = hit.right;
		 return hit;
	}
	private TreeNode predecessor(TreeNode hit) {
		 if (hit.left == null) {
			while (hit.parent != null && hit.parent.left == hit) hit = hit.parent;
			return hit.parent;
		 }
		 hit = hit.left;
		 while (hit.right != null) hit = hit.right;
		 return hit;
	}
	private TreeNode successor(TreeNode hit) {
		 if (hit.right == null) {
			 while (hit.parent != null && hit.parent.right == hit) hit = hit.parent;
			 return hit.parent;
		 }
		 hit = hit.right;
		 while (hit.left != null) hit = hit.left;
		 return hit;
	}
	@Override
	public EmptyMapView iterator3() {
		return entryIterator();
	}
	public EmptyMapView entryIterator() {
		return size == 0 ? EmptyMapView.EMPTY_VIEW : new TreeIterator(this, minNode());
	}
	public int copyTo(Object[] array, int index) {
		 BidirectionalCursor it = entryIterator();
		 // No bounds check; the array must hold at least index + size slots.
		 while (it.hasNext()) { array[index] = it.next();  index++; }
		 return size;
	}
	/** Finds the node for the key; if absent, returns the last node visited when 'min' is set, else null. */
	private TreeNode findNode(Object key, boolean min) {
		 if (size == 0) return null;
		 TreeNode hit = root;
		 while (true) {
		 	// With 'min' set, a missing key yields the last node visited, which is one of its two
		 	// neighbors in key order.
		 	int diff = comparator.compare(key, hit.key);
		 	if (diff == 0) return hit;
		 	if (diff < 0) { if (hit.left == null)  return min ? hit : null; hit = hit.left; }
		 	else
		 	if (diff > 0) { if (hit.right == null) return min ? hit : null; hit = hit.right; }
		 }
	}
	static int modCountOf(RedBlackTreeMap  map) {
	 	return map.modCount;
	 }
	static int sizeOf(RedBlackTreeMap map) {
		 return  map.size;
	}
	static TreeNode firstNodeOf(RedBlackTreeMap map) {
		 return map.minNode();
	}
	static TreeNode lastNodeOf(RedBlackTreeMap map) {
		 return map.lastNode();
	}
	static TreeNode successorOf(RedBlackTreeMap map, TreeNode node) {
		 return map.successor(node);
	}
	static TreeNode predecessorOf(RedBlackTreeMap map, TreeNode node) {
		 return map.predecessor(node);
	}
	static TreeNode deleteNodeOf(RedBlackTreeMap map, TreeNode node) {
		 return map.deleteNode(node);
	}
	public RedBlackTreeMap(KeyComparator comparator) {
		 this.comparator = comparator;
	}
	@Override
	public boolean equals(Object object) {
		if (object == null || !(object instanceof RedBlackTreeMap)) return false;
		if (this == object) return true;
		RedBlackTreeMap map = (RedBlackTreeMap)object;
		if (size != map.size) return false;
		if (size == 0) return true;

		BidirectionalCursor us = copyIterator();
		BidirectionalCursor them = map.copyIterator();

		Object lt, rt;

		while (us.hasNext() && them.hasNext()) {
			lt = us.next(); rt = them.next();
			// Keys are compared with this map's comparator and values with equals(); a null value
			// matches only null.
			if (lt != rt && comparator.compare(lt, rt) != 0) return false;
			lt = us.currentValue(); rt = them.currentValue();
			 if (lt != rt &&
			(lt == null || !lt.equals(rt))) return false;
		}
		return true;
	}
	@Override
	public int hashCode() {
		// Keys are matched by the comparator, not equals(), so only the size and values are hashed.
		int hash = size;
		BidirectionalCursor it = copyIterator();
		while (it.hasNext()) {
			it.next();
			Object value = it.currentValue();
			if (value != null) hash += value.hashCode();
		}
		return hash;
	}
}
