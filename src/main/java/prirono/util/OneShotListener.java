package prirono.util;

import prirono.Assert;
import prirono.collection.util.CircularBuffer;
import prirono.collection.util.IndexedSet;
import prirono.collection.util.Set;

/**
 * 	A OneShotListener collects Runnable tasks that are all run together when
 *	the listener fires. In run-once mode the listener is cleared when it fires,
 *	and any task registered after that is executed directly and immediately.
 */
public final class OneShotListener implements Runnable {

	/** The tasks to be performed, or null if already fired */
	private IndexedSet pending = new IndexedSet(4);
	private final boolean runOnce;

	/**
	 * Runs r at once only after a run-once listener has fired; pending is never null otherwise, so
	 * the add always has a set.
	 */
	public void runOrQueue(Runnable r) {
		if (runOnce && pending==null)
			r.run();
		else
			pending.add(r);
	}

	/** 
	 *	Registers the given Runnable and returns a Runnable that unregisters it again
	 */
	public Runnable registerWrapped(Runnable r) {
		runOrQueue(r);
		// If r already ran directly, the returned remover finds nothing and does nothing.
		return wrap(r);
	}

	public OneShotListener(boolean runOnce) {
		this.runOnce = runOnce;
	}

	/** Runs all registered tasks; in run-once mode the listener is cleared afterwards. */
	public void fire() {
		if (pending != null) {
			if (pending.isEmpty()) {
				if (runOnce) pending = null;
			} else if (pending.size() == 1) {
				final Runnable r = (Runnable) pending.first();
				// Cleared before running, so a task registered by the single task runs directly
				// instead of being queued.
				if (runOnce) pending = null;
				r.run();
			} else {
				Set list;
				if (runOnce) {
					list = pending;
					pending = null;
				} else {
					// Runs over an array taken from pending, so tasks may register or remove
					// others without changing this round.
					list = new CircularBuffer(pending.toArray(), false);
				}
				Notifier.runAll(list);
			}
		}
	}

	public OneShotListener() {
		this(false);
	}

	public String toString() {
		return pending == null ? ("Listener(" + super.toString() + "," + runOnce + ",fired)") : ("Listener(" + super.toString() + "," + runOnce + "," + pending.size() + ")");
	}

	public boolean remove(Runnable r) {
		return pending != null && pending.remove(r);
	}

	/** 
	 * Returns a Runnable that registers the given task, or runs it directly
	 * if the listener has already fired in run-once mode.
	 */
	public Runnable wrapDirect(final Runnable r) {
		return new ListenerDirectTask(this, r);
	}

	public boolean isFired() {
		// pending only becomes null in run-once mode, so the answer means nothing otherwise.
		Assert.checkQuiet(runOnce);
		return pending == null;
	}

	/** Same as fire() */
	public void run() {
		fire();
	}

	public Runnable wrap(final Runnable r) {
		return new ListenerRunTask(this, r);
	}
}
