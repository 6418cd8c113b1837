/*
 * Holds runnables until run is called once; after that, execute and submit run each task
 * immediately and return false. While the queue is held, execute adds a task at the back, submit
 * adds it at the front, and enqueue removes one.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.IndexedSet;

public final class	RunnableQueue2 implements Runnable
{
	public RunnableQueue2() {
		this.queue = new IndexedSet(4);
	}
	
	public boolean	isDone() {
		return queue == null;
	}
	
	@Override
	public void run() {
		if ( queue != null ) {
			if ( queue.isEmpty() ) {
				// The queue is set to null before any task runs, so a task that calls execute
				// during run is executed at once rather than queued.
				queue = null;
			} else if ( queue.size() == 1 ) {
				final Runnable x = (Runnable)queue.first();
				queue = null;
				x.run();
			} else {
				Cursor it = queue.iterator2();
				queue = null;
				while ( it.hasNext() ) 
					((Runnable)it.next()).run();
			}
		}
	}
	
	public boolean execute(final Runnable r) {
		if ( r == null )
			Assert.checkWithMessage(false,"{%]mxe");
			
		if ( queue == null ) {
			r.run();
			return false;
		} else {
			return queue.add(r);
		}
	}
	
	
	public boolean	submit(final Runnable r) {
		if ( r == null )
			Assert.checkWithMessage(false,"{%]HPx");
		
		if ( queue == null ) {
			r.run();
			return false;
		} else {
			return queue.addFirst(r);
		}
	}
	
	public boolean	enqueue(final Runnable r) {
		if ( r == null ) {
			Assert.checkQuietWithMessage(false,"{%]F4t");
		}
		return queue != null ? queue.remove(r) : false;
	}

	private IndexedSet queue;
}
