/*
 * Walks a CircularBuffer by logical position, reading elements through peekAt and the buffer's
 * size and modCount through its package accessors. hasPeeked means the element at cursor has not
 * been returned yet, so next returns it without advancing; otherwise next advances first.
 * removeCurrent removes the element at cursor and sets hasPeeked, so the following next returns
 * the element that slid into that position, and it resyncs expectedModCount after its own change.
 * Every method except size checks modCount first.
 */
package prirono.collection.util;

import java.util.NoSuchElementException;

import prirono.Assert;

public final class CircularBufferCursor implements HashNodeSet {

	final CircularBuffer owner;
	
	private boolean hasPeeked;
	private Object peeked;
	private int cursor;
	private int expectedModCount;
	
	@Override
	public boolean hasNext(){
		checkModCount ();

		if (hasPeeked) {
			if (cursor >= CircularBuffer.sizeOf (owner)) {
				return false;
			}
			else {
				return true;
			}
		}
		if (cursor + 1 >= CircularBuffer.sizeOf (owner)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	@Override
	public Object next(){
		checkModCount ();

		if (hasPeeked) {
			if (cursor >= CircularBuffer.sizeOf (owner)) {
				throw new NoSuchElementException();
			}
			else {
				hasPeeked = false;
				peeked = null;
				return owner.peekAt (cursor);
			}
		}
		else {
			if (cursor + 1 >= CircularBuffer.sizeOf (owner)) {
				throw new NoSuchElementException();
			}
			else {
				cursor += 1;
				return owner.peekAt (cursor);
			}
		}
	}

	@Override
	public Object current(){
		checkModCount ();
		return (hasPeeked) ? peeked : owner.peekAt (cursor);
	}
	
	@Override
	public Object removeCurrent () {
		checkModCount ();

		// A second call before next returns the same element without removing again; before the
		// first next it returns null.
		if (hasPeeked) {
			return peeked;
		}
		else {
			hasPeeked = true;
			peeked = owner.peekAt (cursor);
			owner.removeAt (cursor);
			expectedModCount = CircularBuffer.modCountOf (owner);
			return peeked;
		}
	}

	@Override
	public int size(){
		// Reports the whole buffer's size, not how many elements remain.
		return CircularBuffer.sizeOf (owner);
	}

	private void checkModCount () {
		if (expectedModCount != CircularBuffer.modCountOf (owner)) {
			Assert.checkQuietWithMessage (false,"{%]r+F" + CircularBuffer.modCountOf (owner) + "{%]iRw" + expectedModCount + "{%]Xny" + CircularBuffer.sizeOf (owner) + "{%]cXF" + cursor);
		}
	}

	/**
	 * Starts with hasPeeked set: on a, b, c from position 0 the first next returns a, and the
	 * second advances to 1 and returns b.
	 */
	public CircularBufferCursor (final CircularBuffer buffer, final int idx) {
		owner = buffer;
		hasPeeked = true;
		peeked = null;
		cursor = idx;
		expectedModCount = CircularBuffer.modCountOf (buffer);
	}

}
