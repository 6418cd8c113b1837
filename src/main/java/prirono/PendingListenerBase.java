/*
 * Lifecycle base that holds two callback sets: pendingCallbacks, run by drain once this is
 * finished and nothing is pending, and doneCallbacks, run by flushDoneCallbacks when applyStatus
 * ends the work. Each set is set to null once it has been run. From then on, enqueue and addToDone
 * run a runnable at once instead of storing it, and isClosed2 reports the null pending set.
 * pendingCount counts outstanding items: keys from offerItem and child completers from dispatch.
 * release lowers the count and tries drain. applyStatus turns any non-failure code into 40025,
 * calls onStateChange, runs the done callbacks, then drains.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.IndexedSet;
import prirono.collection.util.ObjectSet;
import prirono.util.Tasks;

public class PendingListenerBase extends BaseHandler implements TaskQueue2, Marker3 {
	/**
	 * null once drain has run it; isClosed2 is defined by this null state.
	 */
	private IndexedSet pendingCallbacks=new IndexedSet(7);
	/**
	 * null once flushDoneCallbacks has run it; dispatch then shuts new queues down instead of
	 * attaching them.
	 */
	private IndexedSet doneCallbacks=new IndexedSet(7);

	/**
	 * Keeps drain from running while above zero; offerItem and dispatch raise it and release
	 * lowers it.
	 */
	private int pendingCount=0;

	static IndexedSet getDoneCallbacks(PendingListenerBase owner) {
		return owner.doneCallbacks;
	}

	/**
	 * Refused only after close; otherwise the key is counted even when the set already held it,
	 * and the assertion reports that case.
	 */
	protected final boolean offerItem(Object key) {
		boolean success=false;
		if (!isClosed2()) {
			pendingCount++;
			if (!queue.add(key)) {
				Assert.checkQuietWithMessage(false, "{%]iZs"+key);
			}
			success = true;
		}		
		return success;
	}
	private void drain() {
		// The set is set to null before its callbacks run, so a callback that calls enqueue runs
		// at once instead of being added to the set being iterated.
		if (isFinished() && pendingCount<=0) {
			if (pendingCallbacks!=null) {
				if(pendingCallbacks.isEmpty()) {
					pendingCallbacks=null;
				} else if (pendingCallbacks.size()==1) {
					Runnable task=(Runnable)pendingCallbacks.first();
					pendingCallbacks=null;
					task.run();						
				} else {
					Cursor iter=pendingCallbacks.iterator2();
					pendingCallbacks=null;
					for (;iter.hasNext();) {
						((Runnable)iter.next()).run();							
					}
				}
				// Called at most once, because pendingCallbacks stays null afterwards.
				onIdle();
			}
		}
	}
	protected final void subscribe(TaskQueue2 queue) {		
		register(queue,true,0,true);	
	}
	protected final boolean subscribeAndCheck(TaskQueue2 queue) {
		register(queue,true,0,false);	
		return dispatch(queue);
	}
	protected boolean dispatch(TaskQueue2 queue) {
		boolean done=false;
		// A failing queue is never attached; the result is only whether this was still unfinished.
		if (StatusCodes.isFailure(queue)) {
			if (!isFinished()) {
				done=true;
			}
		} else {
			if (!isFinished()) {
				done=true;
			}
			// Once either set has been flushed there is nothing to wait on, so the queue is shut
			// down right away.
			if (doneCallbacks==null || pendingCallbacks==null) {
				queue.shutdown();
			} else {
				Runnable runnable=Tasks.asRunnable(queue);
				if (!doneCallbacks.add(runnable)) {
					// A runnable already in doneCallbacks is logged and not attached a second
					// time.
					Log2.log((Object) ("{%]h+e" + queue), 5, "{%]jl+");
				} else {
					// The completer is held in queue and counted, so drain waits for it, and it is
					// also passed to the child queue's enqueue.
					ChildCompleter task=new ChildCompleter(this,queue,runnable);
					this.queue.add(task);
					pendingCount++;
					queue.enqueue(task);					
				}				
			}
		}
		return done;
	}
	/**
	 * The task becomes a child: it is shut down when this finishes, and the pending callbacks
	 * wait for it to end.
	 */
	protected final boolean attachTask(TaskQueue2 task) {
		return dispatch(task);
	}
	/** Takes a runnable back out of the tasks run when this finishes; false when it is not there. */
	protected final boolean removeFromDone(Runnable runnable) {
		// Also false once the done callbacks have been flushed.
		return doneCallbacks!=null && doneCallbacks.remove(runnable);
	}
	protected final boolean addToDone(Runnable runnable) {
		if (runnable==null)
			throw new NullPointerException();		
		boolean more;
		if (doneCallbacks!=null) {
			more=doneCallbacks.add(runnable);
		} else {
			// After the flush, the runnable runs at once and false is returned.
			runnable.run();
			more=false;
		}
		return more;
	}


	protected void onIdle() {}
	protected void onStateChange(int newState) {}
	protected final void onReady() {}

	public final boolean isClosed2() {
		return pendingCallbacks == null;
	}
	protected final void flushDoneCallbacks() {
		if (doneCallbacks!=null) {
			if(doneCallbacks.isEmpty()) {
				doneCallbacks=null;
			} else if (doneCallbacks.size()==1) {
				Runnable task=(Runnable)doneCallbacks.first();
				doneCallbacks=null;
				task.run();						
			} else {
				Cursor iter=doneCallbacks.iterator2();
				doneCallbacks=null;
				for (;iter.hasNext();) {
					((Runnable)iter.next()).run();							
				}
			}
		}		
	}


	protected final void release(Object key) {
		// An unknown key is flagged by the assertion, but the count is still lowered below.
		if (!queue.remove(key)) {
			Assert.checkQuietWithMessage(false, "{%]OOp"+queue.size()+"{%]TE3"+key);
		}
		// Guards against underflow: the count is logged instead of going below zero.
		if (pendingCount<=0) {
			Log2.log((Object) ("{%]ULT" + this + "{%]33w" + String.valueOf(getClass())), 5, "{%]jl+");
		} else {
			pendingCount--;
			drain();
		}
	}

	private final ObjectSet queue =new ObjectSet(7);
	protected final void register(TaskQueue2 queue,boolean doneOrReady,int arg,boolean shutdownOnError) {
		// Only when the queue accepts the ConditionalTask and shutdownOnError is set does
		// Tasks.asGated wrap it into the done callbacks.
		ConditionalTask task=new ConditionalTask(this,doneOrReady,queue,arg);
		if (queue.enqueue(task)) {
			if (shutdownOnError) {
				addToDone(Tasks.asGated(queue, task));
			}
		}		
	}

	protected final boolean tryAdd(Object resource) {
		boolean success;
		if (!isFinished()) {
			// false when finished; otherwise offerItem decides, which also gives false after
			// close.
			success = offerItem(resource);
		} else {
			success=false;
		}
		return success;
	}
	@Override
	public final boolean enqueue(Runnable runnable) {
		boolean more=false;
		if (runnable==null) {
			Assert.checkWithMessage(false, "{%]mxe");
		}
		if (pendingCallbacks!=null) {
			more=pendingCallbacks.add(runnable);
		} else {
			// When closed, the runnable runs on the caller's thread and false is returned.
			runnable.run();
		}
		return more;
	}
	@Override
	public final boolean cancel(Runnable runnable) {
		boolean removed=false;		
		if (runnable==null) {
			Assert.checkQuietWithMessage(false, "{%]NsW");
		}

		if (pendingCallbacks!=null) {
			removed=pendingCallbacks.remove(runnable);
		}
		return removed;
	}

	@Override
	protected final boolean applyStatus(int newState) {
		boolean more=true;
		// Any non-failure code is logged and replaced by 40025 before it is used.
		if (!StatusCodes.isFailureCode(newState)) {
			Log2.log((Object) ("{%]aIO"+StatusCodes.describeCode(newState)), 5, "{%]jl+");
			newState=40025;
		}
		if (isFinished()) {
			more=false;
		} else {
			// onStateChange may finish this itself; in that case status is not assigned here, and
			// if the done callbacks are already gone, flush and drain are skipped.
			onStateChange(newState);
			if (isFinished()) {
				if (doneCallbacks==null) {
					return more;
				}
			} else {
				this.status = newState;
			}
			// The count is raised around the flush so that a release from inside a done callback
			// cannot drain the pending callbacks before the flush ends.
			pendingCount++;
			flushDoneCallbacks();
			pendingCount--;
			onReady();
			drain();			
		}
		return more;
	}
	
	protected final int exchangeState(int newState) {
		int result;
		// A non-running code is logged and ignored; the old status is always returned, and it is
		// replaced only when active.
		if (!StatusCodes.isRunningCode(newState)) {
			Log2.log((Object) ("{%]0sZ"+StatusCodes.describeCode(newState)), 5, "{%]jl+");
			result = this.status;
		} else {
			if (isActive()) {
				result=this.status;
				this.status=newState;
			} else {
				result=this.status;
			}
		}
		return result;
	}
}
