/*
 * Keeps a set in which each element owns a HashNode held in three places at once. The HashArrayMap
 * maps the element to its node for lookup, the table holds the node at its slot so that slots
 * 0..size-1 stay dense, and a circular chain starting at head gives the copy order. insert creates
 * the node and fills all three places. remove takes the node out of the map first, then removeNode
 * unlinks it and moves the last table entry into the freed slot.
 */
package prirono.collection.util;

import java.util.NoSuchElementException;

import prirono.Log2;
import prirono.Assert;

public final class IndexedSet implements SetView, Set
{
	/**
	 * Checks in this order: size against the map, then the table slots, then head against size,
	 * then the chain walked through prev. Each failure logs once and returns, so later checks are
	 * skipped.
	 */
	public void checkInvariants()
	{
		int treeCount = 0;

		this.map.checkInvariants();

		/* check array */
		if(this.size != this.map.size())
		{
			Log2.log(
					(Object) ("{%]USg" +	this.size + 
					"{%]/C8" + this.map.size()),
					5, 
					"{%]0eQ");
			return;
		}

		// Slots at or above size must be null, and each slot below size must hold a node whose
		// slot field equals its index.
		for(int slot = 0;slot < this.table.length;slot++)
		{
			HashNode nodeX = this.table[slot];
			/* check that there are null values above the viewed size */
			if(slot >= this.size)
			{
				if(nodeX != null)
				{
					Log2.log((Object) ("{%]qAu" + nodeX), 
							5, 
							"{%]0eQ");
					return; 
				}
			}
			/* check that each slot below the size holds a node knowing its slot */
			else
			{
				if(nodeX == null)
				{
					Log2.log((Object) ("{%]EQR" + slot), 
							5, 
							"{%]0eQ");
					return;
				}
				else
				{
					if(nodeX.slot != slot)
					{
						Log2.log((Object) ("{%]+bT" + nodeX +
								"{%]x1g" + slot), 
								5, 
								"{%]0eQ");
						return;
					}
				}
			}
		}
		
		/* check the head against the size */
		if(size == 0)
		{
			if(head != null)
			{
				Log2.log(
						(Object) ("{%]wzB" + this.head),
						5, 
						"{%]0eQ");
			}
			return;
		}
		else
		{
			if(head == null)
			{
				Log2.log(
						(Object) ("{%]++P" + this.size + 
						"{%]3kr"),
						5, 
						"{%]0eQ");
				return;
			}
		}

		/* check that all linked nodes are indexed the same */
		HashNode walk = this.head;
		while(true)
		{
			if(walk.isLinked())
			{
				if(walk.slot < 0 || walk.slot >= size || walk != this.table[walk.slot])
				{
					Log2.log(
							(Object) ("{%]+bT" + walk +
							"{%]0II" + treeCount +
							"{%]akx" + this.size), 
							5, 
							"{%]0eQ");
					return;
				}
	
				if(this.map.lookup(walk.key) != walk)
				{
					Log2.log(
							(Object) ("{%]ctA" + walk +
							"{%]Zce" + this.map.lookup(walk.key) +
							"{%]I3c" + treeCount +
							"{%]akx" + this.size),
							5, 
							"{%]0eQ");
					return;
				}
	
				treeCount++;
				walk = walk.prev;
				
				/** end of the chain, or a chain longer than expected */
				if(walk == null || walk == this.head || treeCount > this.size * 2)
				{
					break;
				}
			}
			else
			{
				Log2.log(
						(Object) ("{%]+bT" + walk +
						"{%]/iX" + treeCount +
						"{%]akx" + this.size), 
						5, 
						"{%]0eQ");
				return;
			}
		}
		
		
		if(treeCount != this.size)
			Log2.log(
					(Object) ("{%]8tt" + treeCount +
					"{%]1Tj" + this.size), 
					5, 
					"{%]0eQ");
	}

	public boolean containsAll(ObjectCollection c)
	{
		boolean changed = false;
		// A null or empty c adds nothing and gives false. The loop takes exactly the cursor's size
		// elements instead of testing hasNext.
		if(c != null && !c.isEmpty())
		{
			Cursor items = c.iterator();
			int count = items.size();
			for(int i = 0; i < count; i++)
				changed = add(items.next()) | changed;
		}
		return changed;
	}
	
	@Override
	public int hashCode()
	{
		return map.hashCode();
	}

	@Override
	public Object[] toArray()
	{
		Object[] dst = new Object[size];
		copyInto(dst, 0);
		return dst;
	}

	@Override
	public boolean isEmpty()
	{
		return size == 0;
	}

	public int copyTo(Object[] dst)
	{
		return copyInto(dst, 0);
	}

	/**
	 * @param o
	 * @return whether it was contained
	 */
	public boolean remove(Object o)
	{
		// The map holds each element's node, so a non-null result is the node to unlink, and null
		// means the element was absent.
		final HashNode node = (HashNode) this.map.remove(o);
		if(node == null)
		{
			return false;
		}
		else
		{
			removeNode(node);
			return true;
		}
	}

	/**
	 * unlink node, then remove from node table
	 * @param node
	 * @return its key
	 */
	private Object removeNode(HashNode node)
	{
		// size is lowered first, so afterwards it is the index of the last occupied slot.
		modCount++;
		this.size--;

		if(this.size > 0)
		{
			// A removed head passes to its prev neighbour, which is the next node in copy order.
			// This must happen before unlink changes the links.
			if(this.head == node)
				this.head = this.head.prev;

			node.unlink();
			// Keeps slots dense by moving the node in the last slot into the freed one. With three
			// nodes, removing slot 0 moves the slot-2 node into slot 0. When the removed node is
			// itself the last, it is written back to its own slot and cleared below.
			final HashNode replacement = table[this.size];
			if(replacement == null)
			{
				this.checkInvariants();
				Assert.checkWithMessage(false,
						"{%]TGI" + node);
			}
			else
			{
				// move the last node into the freed slot
				replacement.slot = node.slot;
				this.table[node.slot] = replacement;
			}
		}
		else
		{
			this.head = null;
		}
		// Clears the last slot, which either moved away or held the removed node; when the set
		// becomes empty this clears slot 0.
		this.table[this.size] = null;
		return node.key;
	}

	public boolean contains(Object o_)
	{
		return this.map.contains(o_);
	}

	public Object first()
	{
		if(this.head == null)
			throw new NoSuchElementException();
		else
			return this.head.key;
	}

	public boolean add(Object o_)
	{
		return insert(o_, false);
	}

	private boolean insert(Object o_, boolean front_)
	{
		// Duplicates are decided by the map, so adding an element already present changes nothing
		// and gives false.
		final HashNode newNode = (HashNode) this.map.lookup(o_);

		if(newNode != null)
		{
			return false;
		}
		else
		{

			// The new node goes at index size, so a full table must grow first.
			if(this.size == this.table.length)
			{
				grow();
			}
			final HashNode newNode_ = new HashNode(o_, this.size);
			this.table[this.size] = newNode_;
			this.map.put(o_, newNode_);

			this.size++;
			this.modCount++;

			// The first node forms a one-node ring that points at itself both ways.
			if(this.head == null)
			{
				this.head = newNode_;
				this.head.prev = this.head;
				this.head.next = this.head;
				return true;
			}
			else
			{
				newNode_.insertAfter(this.head.next);
				// addFirst makes the new node the head, so it comes first in copyInto order; add
				// leaves head where it was.
				if(front_)
				{
					this.head = newNode_;
				}
				return true;
			}
		}
	}

	public void addLast(Object o_)
	{
		add(o_);
	}

	/**
	 * Same as containsAll(): adds each element of c.
	 */
	public boolean appendAll(ObjectCollection c)
	{
		return containsAll(c);
	}

	public boolean addFirst(Object o_)
	{
		return insert(o_, true);
	}

	public IndexedSet(final int initialCapacity)
	{
		this.map = new HashArrayMap(initialCapacity);
		// A capacity below 1 uses the shared empty table, which grow later raises to 2.
		if(initialCapacity < 1)
		{
			this.table = EMPTY_ARRAY;
		}
		else
		{
			this.table = new HashNode[initialCapacity];
		}
	}

	/**
	 * copy the elements in chain order
	 * @param dst
	 * @return the number of elements
	 */
	public int copyInto(Object[] dst, int off)
	{
		// Walks size nodes from head along prev, writing keys into dst starting at off, so dst
		// needs room for size entries past off. It returns size, which is 0 when empty.
		if(size != 0)
		{
			HashNode n = this.head;
			int count = 0;
			while(count < this.size)
			{
				dst[off] = n.key;
				n = n.prev;
				count++;
				off++;
			}
			return size;
		}
		return size;
	}

	private void grow()
	{
		// Grows by half, to at least 2: capacity 0 becomes 2, 2 becomes 3, and 4 becomes 6. Only
		// the first size entries are copied.
		final HashNode[] newArray = new HashNode[Math.max(2, this.table.length * 3 >>> 1)];
		System.arraycopy(this.table,0,newArray,0,this.size);
		this.table = newArray;
	}

	public boolean equals(Object o_)
	{
		return ((o_ instanceof IndexedSet)) && this.map.equals(((IndexedSet) o_).map);
	}

	public Cursor iterator()
	{
		return iterator2();
	}

	public SeekableCursor iterator2()
	{
		// An empty set returns the shared empty cursor instead of a ChainIterator.
		return isEmpty() ? SeekableCursor.EMPTY : new ChainIterator(this);
	}

	public int size()
	{
		return size;
	}

	/**
	 * Package-level access to removeNode and the map for code outside this class.
	 */
	static Object removeNodeOf(IndexedSet set, HashNode node)
	{
		return set.removeNode(node);
	}

	static HashArrayMap mapOf(IndexedSet set)
	{
		return set.map;
	}

	private final HashArrayMap				map;
	HashNode[]					table;
	int size								= 0;	// number of elements
	int modCount;
	HashNode							head;
	private static final HashNode[]	EMPTY_ARRAY	= new HashNode[] {};
}
