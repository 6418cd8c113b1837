package prirono.collection.util;

import java.util.NoSuchElementException;

import prirono.Assert;

/**
 * Iterator over a LinkedNodeList, failing when the list was
 * modified by anything other than this iterator.
 */
public final class NodeListIterator implements PositionalCursor
{
	final LinkedNodeList list;
	/** whether the cursor node has not been returned yet */
	private boolean pending;
	private Object pendingValue;
	
	/** The modCount value that the iterator believes that 
	 * the backing List should have.  If this expectation 
	 * is violated, the iterator has detected concurrent modification.
	 */
	private int expectedModCount;
	/**
	 * index of the cursor node
	 */
	private int index;
	
	
	private ListNode cursor;

	/**
	 * removes the cursor node from the list and moves on to its successor
	 */
	public Object removeCurrent()
	{
		final Object value;
		if(pending)
			value = pendingValue;
		else
		{
			pending = true;
			value = pendingValue = cursor.value;
			final ListNode node = cursor;
			// The cursor advances before the unlink, because recycling the node overwrites its
			// next link.
			cursor = cursor.next;
			LinkedNodeList.removeNodeOf(list,node);
			// Resyncs with the iterator's own removal, so the next check does not report a foreign
			// change.
			expectedModCount = LinkedNodeList.modCountOf(list);
		}
		return value;
	}

	public Object next()
	{
		checkModCount();
		if(!hasNext())
			throw new NoSuchElementException();
				
		Object o;
		// While pending, the cursor already sits on the node not yet returned, so next() returns
		// it without advancing.
		if(pending)
		{
			pending = false;
			pendingValue = null;
			o = cursor.value;
		}
		else
		{
			index++;
			cursor = cursor.next;
			o = cursor.value;
		}
		return o;
	}

	public int size()
	{
		return LinkedNodeList.sizeOf(list);
	}

	/**
	 * @param index
	 * start position inside the list, negative values count from the end
	 */
	public NodeListIterator(LinkedNodeList list, final int index)
	{
		this.list = list;
		// Starts pending, so the first next() returns the start node itself.
		this.pending = true;
		this.pendingValue = null;

		this.expectedModCount = LinkedNodeList.modCountOf(list);
		if(LinkedNodeList.sizeOf(list) == 0 )
		{
			this.index = 0;
			this.cursor = null;
		}
		else
		{
			if(index >= 0)
			{
				this.index = index;
				this.cursor = LinkedNodeList.nodeOf(list, this.index);
			}
			else
			{
				// Negative index: size 5 with -2 gives index 4. -1 gives index 5, which starts at
				// node 0.
				this.index = LinkedNodeList.sizeOf(list) + index + 1;
				if(this.index == LinkedNodeList.sizeOf(list))
					this.cursor = LinkedNodeList.nodeOf(list, 0);
				else
					this.cursor = LinkedNodeList.nodeOf(list, this.index);
			}
		}
	}

	private final void checkModCount()
	{
		if(expectedModCount != LinkedNodeList.modCountOf(list))
		{
			Assert.checkQuietWithMessage(false, "{%]nwB" 
					+ LinkedNodeList.modCountOf(list) + "{%]iRw" + expectedModCount +
					"{%]I3c" + index);
		}
	}

	public Object current()
	{
		return pending ? pendingValue : cursor.value;
	}

	public boolean hasNext()
	{
		checkModCount();
		// While pending, the cursor node itself is still to come. Otherwise a successor must
		// exist.
		return pending ? index < LinkedNodeList.sizeOf(list) : index + 1 < LinkedNodeList.sizeOf(list);
	}
}
