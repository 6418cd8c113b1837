/*
 * A growable ring buffer of objects: the live elements fill size slots starting at physical index
 * head and wrapping past the array end back to slot 0, and tail is the slot where the next
 * appended element goes. physicalIndex maps logical positions to slots and logicalIndex maps them
 * back. The index movers extendFront, extendTail, advanceHead and dropTail adjust head, tail and
 * size with wrap-around, while resize, compact and rebase rebuild the array with the content
 * starting at slot 0. CircularBufferCursor reads modCount through modCountOf to notice changes
 * made behind its back.
 */
package prirono.collection.util;

import java.util.NoSuchElementException;

import prirono.Assert;
import prirono.util.ArrayUtils;
import prirono.util.PositionListener;

public final class CircularBuffer implements MutableMapLike, Set, PositionListener {

	/**
	 * Removal methods null out the slots they vacate.
	 */
	protected Object[] elements;

	/**
	 * Bumped by every index mover, by bumpIndices and by reset; set and onPosition leave it
	 * unchanged.
	 */
	private int modCount = 0;
	private int head;
	/**
	 * Slot where the next appended element is written; it wraps to 0 at the array end.
	 */
	private int tail;
	private int size;
		
	public void addFirst(final Object e) {
		// Room is made first, because extendFront only moves head and on a full array would land
		// on the last element.
		ensureSpace (1);
		// head steps back one slot with wrap-around, e.g. from 0 to 3 in a four-slot array, and
		// the new element is stored there.
		extendFront (1);
		elements [head] = e;
	}
	
	@Override
	public void addLast(final Object e) {
		add(e);
	}

	public void addAll (final CircularBuffer buffer) {
		// Drains the source with pollFirst, so the other buffer is empty afterwards.
		ensureSpace (buffer.size ());
		while (buffer.size () > 0) {
			addLast (buffer.pollFirst ());
		}
	}

	/** Appends e, as add does. */
	@Override
	public void discard(final Object e) {
		add (e);
	}

	/** Appends the other collection's elements, as appendAll does. */
	@Override
	public boolean containsAll (final ObjectCollection other) {
		return appendAll (other);
	}

	@Override
	public boolean appendAll (final ObjectCollection other) {
		Assert.requireNonNull (other);
		return appendArray (other.toArray ());
	}

	public boolean appendArray (final Object[] array) {
		// A null or empty array adds nothing and returns false.
		if (array == null || array.length == 0) {
			return false;
		}
		ensureSpace (array.length);
		// Copies in at most two pieces, up to the array end and then from slot 0: with 8 slots,
		// tail 6 and 4 new elements, two land in slots 6 and 7, two in slots 0 and 1, and tail
		// ends at 2.
		final int present = java.lang.Math.min (array.length, elements.length - tail);
		java.lang.System.arraycopy (array,0,elements,tail,present);
		if (array.length > present) {
			java.lang.System.arraycopy (array,present,elements,0,array.length - present);
		}
		extendTail (array.length);
		return true;
	}

	public boolean addIfAbsent (final Object e) {
		if (contains (e)) {
			return false;
		}
		else {
			addLast (e);
			return true;
		}
	}
	
	public Object pollFirst () {
		if (size == 0) { 
			throw new NoSuchElementException();
		}
		final Object result = elements [head];
		// Clearing the slot drops the buffer's reference to the removed element.
		elements [head] = null;
		advanceHead (1);
		return result;
	}

	// drops up to count elements from the front, returns how many were dropped
	public int discardFirst (final int count) {
		// dropped is min(size, count): size 3 with count 5 drops 3 elements.
		final int dropped = java.lang.Math.min (size, count);
		for (int i = 0; i < dropped; i++) {
			elements [head] = null;
			advanceHead (1);
		}
		return dropped;
	}

	public Object removeLast () {
		if (size == 0) { 
			throw new NoSuchElementException();
		}
		// dropTail returns the slot of the former last element even when it resets head and tail,
		// so that slot can still be cleared.
		final int idx = dropTail (1);
		final Object result = elements [idx];
		elements [idx] = null;
		return result;
	}

	// moves a wrapped-around content to start at index 0
	public void rebase() {
		// Only a wrapped or full layout with head past slot 0 is copied, since any other layout is
		// already one run: with 8 slots, head 6 and size 4, slots 6 and 7 move to 0 and 1, slots 0
		// and 1 move to 2 and 3, and head becomes 0 and tail 4.
		if (size != 0 && head != 0 && head >= tail)  {
			final Object[] tmp = new Object[elements.length];
			final int present = java.lang.Math.min (size, elements.length - head);
			java.lang.System.arraycopy (elements, head,tmp, 0,present);
			if (present != size) java.lang.System.arraycopy (elements,0,tmp,present,size - present);
			elements = tmp;
			head = 0;
			tail = size;
			// extendTail(0) wraps tail to 0 when size equals the array length, and counts the
			// rebuild in modCount.
			extendTail (0);
		}
	}
	
	public void compact() {
		// Shrinks the array to exactly size slots with the content from slot 0; afterwards tail
		// equals elements.length.
		if (size != elements.length) {
			final Object[] tmp = new Object[size];
			final int present = java.lang.Math.min (size, elements.length - head);
			java.lang.System.arraycopy (elements,head,tmp,0,present);
			if (present != size) {
				java.lang.System.arraycopy(elements,0,tmp,present,size - present);
			}
			head = 0;
			tail = size;
			elements = tmp;
		}
	}

	private void resize (final int capacity) {
		// capacity must be at least size; the run from head to the array end is copied first, then
		// any wrapped part from slot 0.
		final Object[] tmp = new Object[capacity];
		final int present = java.lang.Math.min (size, elements.length - head);
		java.lang.System.arraycopy (elements,head,tmp,0,present);
		if (present != size) {
			java.lang.System.arraycopy(elements,0,tmp,present,size - present);
		}
		head = 0;
		tail = size;
		elements = tmp;
	}

	public void reset() {
		if (size == 0) { 
			return;
		}
		// When end exceeds the array length the content wraps, so slots 0 to tail - 1 are cleared
		// too: with 8 slots, head 6 and size 4, slots 0, 1, 6 and 7 are cleared.
		final int end = head + size;
		final int max = java.lang.Math.min (elements.length, end);
		
		if (elements.length < end) {
			for (int i = 0; i < tail; i++) {
				elements [i] = null;
			}
		}
		for (int i = head; i < max; i++) {
			elements [i] = null;
		}
		tail = 0;
		head = 0;
		size = 0;
		modCount += 1;
	}
	
	private void ensureSpace (final int space) {
		if (size + space > elements.length) {
			// Grows to the larger of one and a half times the length and size plus twice the
			// request: a full 4-slot array adding 1 goes to max(6, 6) = 6, and a zero-length array
			// to max(0, 2) = 2.
			resize (java.lang.Math.max (elements.length * 3 / 2,size + (space * 2)));
		}
	}

	public void ensureCapacity (final int min, final int max) {
		// Raises size to min, first growing the array to min*3/2 capped at max but never below
		// min: size 2 in 4 slots with min 10 and max 12 resizes to 12 slots and leaves size 10,
		// the eight new positions null.
		if (size < min) {
			if (elements.length < min) {
				resize (java.lang.Math.max (min, java.lang.Math.min (min * 3 / 2, max)));
			}
			extendTail (min - size);
		}
	}
	
	/**
	 * Reads without a bounds check; CircularBufferCursor reads elements through this.
	 */
	protected Object peekAt (final int idx) {
		final int physicalIdx = physicalIndex (idx);
		return elements [physicalIdx];
	}

	private int logicalIndex (final int idx) {
		// With 8 slots and head 6, physical slot 1 gives 1 - 6 + 8 = 3.
		final int result = idx - head;
		if (result < 0) {
			return result + elements.length;
		}
		else {
			return result;
		}
	}

	private int physicalIndex (final int idx) {
		// With 8 slots and head 6, logical 3 gives 9 - 8 = 1; idx must be below elements.length.
		final int physicalIdx = head + idx;
		if (physicalIdx >= elements.length) {
			return physicalIdx - elements.length;
		}
		else {
			return physicalIdx;
		}
	}
	
	private void extendFront (final int delta) {
		modCount += 1;
		head -= delta;
		if (head < 0) {
			head += elements.length;
		}
		size += delta;
	}

	private int dropTail (final int delta) {
		modCount += 1;
		tail -= delta;
		if (tail < 0) {
			tail += elements.length;
		}
		size -= delta;
		final int result = tail;
		// Removing the last element restarts head and tail at 0, but result still names the
		// vacated slot.
		if (size == 0) {
			head = 0;
			tail = 0;
		}
		return result;
	}

	private void extendTail (final int delta) {
		modCount += 1;
		tail += delta;
		if (tail >= elements.length) {
			tail -= elements.length;
		}
		size += delta;
	}

	private void advanceHead (final int delta) {
		modCount += 1;
		head += delta;
		if (head >= elements.length) {
			head -= elements.length;
		}
		size -= delta;
		// An emptied buffer restarts at slot 0.
		if (size == 0) {
			head = 0;
			tail = 0;
		}
	}
	
	/**
	 * Moves the window by one without changing size: with head and tail both advanced, the slot
	 * just overwritten at the old head becomes the newest element.
	 */
	private void bumpIndices() {
		modCount += 1;
		tail += 1;
		if (tail >= elements.length) {
			tail -= elements.length;
		}
		if (head < elements.length - 1) {
			head += 1;
		}
		else {
			head = 0;
		}
	}
	
	@Override
	public void onPosition(final int idx1, final int idx2) {
		final int physicalIdx1 = physicalIndex (idx1);
		final int physicalIdx2 = physicalIndex (idx2);
		final Object temp = elements [physicalIdx1];
		elements [physicalIdx1] = elements [physicalIdx2];
		elements [physicalIdx2] = temp;
	}

	// when full, overwrites the oldest element and rotates the window by one
	public Object replaceHead (final Object v) {
		// With three slots holding a, b, c, replaceHead(d) returns a and leaves b, c, d.
		if (freeSlots () > 0) {
			add (v);
			return null;
		}
		else {
			final Object result = elements [head];
			elements [head] = v;
			bumpIndices ();
			return result;
		}
	}

	@Override
	public Cursor iterator(){
		return nodeSet ();
	}

	@Override
	public HashNodeSet nodeSet(){
		// Empty buffers share EmptyIterator.INSTANCE.
		return isEmpty () ? EmptyIterator.INSTANCE : new CircularBufferCursor (this,0);
	}

	@Override
	public boolean contains(final Object o) {
		return findFrom (0,o) >= 0;
	}

	@Override
	public boolean isEmpty() {
		return (size == 0);
	}
	
	@Override
	public int size(){
		return size;
	}

	@Override
	public boolean add(final Object e) {
		ensureSpace (1);
		elements [tail] = e;
		extendTail (1);
		return true;
	}	

	public int freeSlots() {
		return elements.length - size;
	}	

	public boolean remove(final Object value) {
		final int idx = findFrom (0,value);
		if (idx >= 0) {
			removeAt (idx);
			return true;
		}
		else {
			return false;
		}
	}
	
	public CircularBuffer(){
		// Default capacity is 30 slots.
		this(30);
	}
	
	public CircularBuffer(final int capacity){
		if (capacity < 0) {
			// A negative capacity is reported through Assert; capacity 0 shares
			// ArrayUtils.EMPTY_OBJECTS, which the first add grows to 2 slots.
			Assert.checkWithMessage (false,"{%]pKN" + capacity);
		}
		if (capacity == 0) {
			elements = ArrayUtils.EMPTY_OBJECTS;
		} 
		else {
			elements = new Object [capacity];
		}
		head = 0;
		tail = 0;
		size = 0;
	}
	
	public CircularBuffer(final ObjectCollection other) {
		// The array is sized exactly to the source, so the buffer starts full and extendTail wraps
		// tail to 0.
		elements = new Object [other.size ()];
		other.copyTo (elements);
		extendTail (other.size ());	
	}
	
	public CircularBuffer(final Object[] array,final int offset,final int length,final boolean copy) {
		if (array == null) Assert.checkWithMessage (false,"{%]1VJ");
		if (offset < 0) Assert.checkWithMessage (false,"{%]FcF");
		if (length < 0) Assert.checkWithMessage (false,"{%]1Aw");
		
		// With copy the range goes into a fresh array of exactly length slots from slot 0; without
		// it the caller's array is the backing store and the content starts at offset.
		if (copy) {
			elements = new Object [length];
			java.lang.System.arraycopy (array, offset, elements, 0, length);
			head = 0;
		} else {
			elements = array; // no copy, use as the elements directly. (No check for sharing!)
			head = offset;
		}
		tail = head;
		extendTail (length);
	}

	public CircularBuffer(final Object[] array,final boolean copy) {
		this (array, 0, array.length, copy);
	}

	public void insert (final int idx, final Object e) {
		// Valid positions run from 0 to size inclusive; the two ends go through addLast and
		// addFirst.
		if (idx < 0 || idx > size) {
			throw new IndexOutOfBoundsException();
		}
		else if (idx == size) {
			addLast (e);
		}
		else if (idx == 0) {
			addFirst (e);
		}
		else {
			ensureSpace (1);
			final int idx2 = physicalIndex (idx);
			// Shifts whichever side of idx is shorter: with size 6, idx 2 moves the two leading
			// elements one slot toward the front and pulls head back, while idx 4 moves the two
			// trailing elements one slot toward the back and advances tail.
			if (idx < size / 2) {
				final int idx3 = (idx2 + elements.length - 1) % elements.length;
				final int len = idx - 1;
				if (head <= idx3) {
					if (head == 0) {
						elements [elements.length - 1] = elements [0];
						java.lang.System.arraycopy (elements,1, elements,0,len);
					}
					else {
						java.lang.System.arraycopy (elements,head, elements,head - 1,len + 1);
					}
				}
				else {
					java.lang.System.arraycopy (elements,head, elements,head - 1,elements.length - head);
					elements [elements.length - 1] = elements [0];
					if (idx3 != 0) java.lang.System.arraycopy (elements,1, elements,0,idx3);
				}
				elements [idx3] = e;
				extendFront (1); 
			}
			else { 
				// When idx2 is past tail the trailing run wraps, so the part from slot 0 moves up
				// first and the last slot's element moves into slot 0.
				if (idx2 < tail) {
					if (tail == elements.length) {
						elements [0] = elements [elements.length - 1];
						java.lang.System.arraycopy (elements,idx2, elements,idx2 + 1, elements.length - idx2 - 1);
					}
					else {
						java.lang.System.arraycopy (elements,idx2, elements,idx2 + 1, tail - idx2);
					}
				}
				else {
					java.lang.System.arraycopy (elements,0, elements,1, tail);
					elements [0] = elements [elements.length - 1];
					if (idx2 != elements.length - 1) {
						java.lang.System.arraycopy (elements,idx2, elements,idx2 + 1, elements.length - idx2 - 1);
					}
				}
				elements [idx2] = e;
				extendTail (1);
			}
		}
	}

	public Object set (final int idx, final Object v) {
		if (idx < 0 || idx >= size) {
			throw new IndexOutOfBoundsException (new java.lang.StringBuilder ().append (idx).append (" of ").append (size).toString ());
		}
		else {
			// Overwrites in place without bumping modCount.
			final int idx2 = physicalIndex (idx);
			final Object result = elements [idx2];
			elements [idx2] = v;
			return result;
		}
	}

	public Object getAt (final int idx) {
		if (idx < 0 || idx >= size) {
			throw new IndexOutOfBoundsException (new java.lang.StringBuilder ().append (idx).append (" of ").append (size).append (" (").append (head).append (")").toString ());
		}
		else {
			final int idx2 = physicalIndex (idx);
			return elements [idx2];
		}
	}

	public Object removeAt (final int idx) {
		// Valid positions run from 0 to size - 1; position 0 goes through pollFirst.
		if (idx < 0 || idx >= size) {
			throw new IndexOutOfBoundsException();
		}
		else if (idx == size) {
			return removeLast ();
		}
		else if (idx == 0) {
			return pollFirst ();
		}
		else {
			final int idx2 = physicalIndex (idx);
			final Object result = elements [idx2];
			elements [idx2] = null;
			// Closes the gap from the shorter side: with size 6, idx 1 shifts the one element
			// before it one slot toward the back and advances head, while idx 4 shifts the one
			// element after it toward the front and drops tail.
			if (idx < size / 2) {
				if (head < idx2) {
					java.lang.System.arraycopy (elements,head,elements,head + 1,idx);
				}
				else {
					java.lang.System.arraycopy (elements,0,elements,1,idx2);
					elements [0] = elements [elements.length - 1];
					if (head != elements.length - 1) {
						java.lang.System.arraycopy (elements,head, elements,head + 1,elements.length - head - 1);
					}
				}
				elements [head] = null;
				advanceHead (1);
			}
			else {
				final int len = size - idx;
				
				if (tail - len >= 0) {
					java.lang.System.arraycopy (elements,tail - len + 1, elements,tail - len, len - 1);
				}
				else {
					java.lang.System.arraycopy (elements,idx2 + 1,elements,idx2,elements.length - idx2 - 1);
					if (tail != 0) {
						elements [elements.length - 1] = elements [0];
						java.lang.System.arraycopy (elements,1, elements,0,tail - 1);
					}
				}
				final int lastIdx = dropTail (1);
				elements [lastIdx] = null;
			}
			return result;
		}
	}

	public void sort() {
		// rebase leaves the elements in one contiguous run from head, so the range sort sees them
		// all in order.
		rebase ();
		ArrayUtils.sortRangeNatural (elements,head,size);
	}

	public void forEach(final KeyComparator cmp) {
		if (cmp == null) {
			Assert.checkWithMessage (false,"{%]kIC");
		}
		// Fewer than two elements need no sorting; the quicksort bounds are inclusive, head to
		// head + size - 1.
		if (size > 1) {
			rebase ();
			ArrayUtils.quickSortWith (cmp,elements, head, head + size - 1);
		}
	}

	public int indexOf(final Object value){
		return findFrom (0,value);
	}
	
	public int findFrom(final int fromIdx,final Object value) {
		// An empty buffer, or a fromIdx at or past size, returns -1.
		if ((size != 0) && (fromIdx < size)) {
			// The local head shadows the field and holds the physical start slot; the first loop
			// runs to tail, or to the array end when the content wraps, and the second covers
			// slots 0 to tail - 1.
			final int head = physicalIndex (fromIdx);
			final int tail2 = (head < tail) ? tail : elements.length;
			// null is matched by identity, anything else by value.equals(element), and a hit is
			// returned as a logical index.
			if (value == null) {
				for (int i = head; i < tail2; i++) {
					if (elements [i] == null) {
						return logicalIndex (i);
					}
				}
				if (head >= tail) {
					for (int i = 0; i < tail; i++) {
						if (elements [i] == null) {
							return logicalIndex (i);
						}
					}
				}
			}
			else {
				for (int i = head; i < tail2; i++) {
					if (value.equals (elements [i])) {
						return logicalIndex (i);
					}
				}
				if (head >= tail) {
					for (int i = 0; i < tail; i++) {
						if (value.equals (elements [i])) {
							return logicalIndex (i);
						}
					}
				}
			}
		} 
		return -1;
	}
	
	@Override
	public Object[] toArray(){
		final Object[] array = new Object [size];
		copyIntoAt (array,0);
		return array;
	}

	public int copyIntoAt(final Object[] array,final int offset){
		if (array == null) {
			Assert.checkWithMessage (false,"{%]6MF");
		}
		// array needs size free slots from offset; the run from head to the array end is copied
		// first, then any wrapped part from slot 0.
		final int present = java.lang.Math.min (size, elements.length - head);
		java.lang.System.arraycopy (elements,head,array,offset,present);
		if (present != size) {
			java.lang.System.arraycopy (elements,0,array,offset + present,size - present);
		}
		return size;
	}
	
	@Override
	public Object first () {
		if (size == 0) {
			throw new NoSuchElementException();
		}
		else {
			return elements [head];
		}
	}

	@Override
	public Object last(){
		if (size == 0) {
			throw new NoSuchElementException();
		}
		else {
			final int idx2 = physicalIndex (size - 1);
			return elements [idx2];
		}
	}
	
	@Override
	public int copyTo(final Object[] array){
		return copyIntoAt (array,0);
	}
	
	@Override
	public boolean equals(Object o) {
		// Compares in logical order with null-aware equals, so capacity and head position do not
		// matter: two buffers holding a, b with different heads are equal.
		if (o instanceof CircularBuffer) {
			final CircularBuffer buffer = (CircularBuffer) o;
			if (size == buffer.size ()) {
				for (int i = 0; i < size; i++) {
					final Object o1 = getAt (i);
					final Object o2 = buffer.getAt (i);
					if (o1 == null) {
						if (o2 != null) {
							return false;
						}
					}
					else {
						if (!o1.equals (o2)) {
							return false;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: combines element hashes in logical order, null-aware.
		int result = 1;
		for (int i = 0; i < size; i++) {
			final Object o1 = getAt (i);
			result = 31 * result + (o1 == null ? 0 : o1.hashCode ());
		}
		return result;
	}
	
	/**
	 * Package accessors through which CircularBufferCursor reads modCount and size.
	 */
	static int modCountOf (final CircularBuffer buffer) {
		return buffer.modCount;
	}

	static int sizeOf (final CircularBuffer buffer) {
		return buffer.size;
	}
	
}
