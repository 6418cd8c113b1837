package prirono.collection.util;

/** Implements a node in a red-black tree. */

public final class TreeNode {
    //****************************************************************************************
    // DATA
    //****************************************************************************************

    /** Color flag: true for a black node, false for a red one. */
	boolean red = false;

    /** Content associated with this node. */
    Object key, value;

	/** Links to the parent and the two children. */
	TreeNode parent, left, right;

    //****************************************************************************************
    // FRAMEWORK
    //****************************************************************************************
    /** Constructs a node with the given parent and contents. */
    public TreeNode(TreeNode parent, Object key, Object value) {
    	// New nodes keep the default flag value, so they start red, as insertion expects.
    	this.parent = parent;  this.key = key;  this.value = value;
    }
    /** Detaches this node from the tree and returns it. */
    public TreeNode clearLinks() {
    	// Key and value are kept, so callers can still read them after the node is unlinked.
    	parent = left = right = null;
    	return this;
    }
	//****************************************************************************************
	// OPERATIONS
	//****************************************************************************************
	/** Returns the color, key and value of this node. */
	@Override
	public String toString() {
		// Prints "B" when the flag is set, matching its black meaning.
		return (red ? "B " : "R ") + key + "=" + value;
	}
}
