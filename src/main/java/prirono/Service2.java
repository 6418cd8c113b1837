/*
 * Base service whose timed work is posted through a Connection2 executor. Every runnable posted
 * through the post methods or schedule is also recorded in a task set, and any state change
 * cancels each recorded task with the executor. The service starts in state 10003, and start moves
 * it to 10000. Posting is skipped once the service is done.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectSet;

public abstract class	Service2 extends PendingListenerBase implements ReadableSource
{
	public Service2(Connection2 m) {
		exchangeState(10003);
		this.executor = m;
	}

	@Override
	public final Connection2	getConfig() {
		return executor; 
	}

	/**
	 * Drops r from the tracked set, then returns whatever executor.cancel reports.
	 */
	protected final boolean	removeTask2(Runnable r) {
		tasks.remove(r);
		return executor.cancel(r);
	}
	
	protected final boolean tryPost(Runnable r) {
		return executor.remove(r);
	}

	protected final void runLater(Runnable r) {
		executor.runLater(r);
	}

	protected final void postDelayed(long delay,Runnable r) {
		if ( this.isDone() )
			return;
		
		tasks.add(r);
		
		executor.postDelayed(delay,r);
	}

  	protected final void postAt(
			   	long 	   x,
				Runnable r)
	{
		if ( this.isDone() )
			return;

		tasks.add(r);

		executor.postAtLeast(x,r);
	}
	protected final void postWithPriority(long when,int priority, Runnable task) {
		if ( this.isDone() )
			return;

		tasks.add(task);

		executor.postDelayedBy(when,priority,task);
	}


	/**
	 * Posts this service's timer task (status 40105) after <code>delay</code> ms.
	 * @param delay
	 */
	public final void schedule(int delay)
	{
		if ( isDone() ) return;

		// The 40105 completion task is created only once, so repeated schedule calls post the same
		// runnable again.
		if(pendingTask == null)
		{
			pendingTask = completion(40105);
			tasks.add(pendingTask);
		}

		executor.postDelayed(delay,pendingTask);

	}
	
	
	/**
	 * Called by start().
	 */
	protected void onStart() 
   { }
	
	@Override
	protected final void onStateChange(int oldState) {
		// On every state change, each tracked task is passed to executor.cancel.
		Cursor it = this.tasks.iterator6();
		// Entries stay in the set after cancel; only removeTask2 removes them, so each later state
		// change cancels them again.
		while ( it.hasNext() ) {
				executor.cancel((Runnable)it.next());
		}
	}
	
	@Override
	public final void	start() {
		if ( isDone() ) 
			return;
		
		if ( isPending() ) {
			// A log entry is written when the state exchanged away was not 10003.
			if ( exchangeState(10000) != 10003 )
				Log2.log((Object) "{%]fWI", 5, "{%]b7c");
		}
		
		onStart();
	}
	
    private	Runnable  pendingTask;
	protected final Connection2 executor;
	private final ObjectSet   tasks = new ObjectSet(7);

}
