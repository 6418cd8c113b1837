/*
 * Runnable adapter that calls refresh on the wrapped Refreshable each time it runs.
 */
package prirono.util;

import prirono.Refreshable;

public class TaskWrapper implements Runnable {
	
	// -------- Fields --------

	private final Refreshable task;

	// -------- Construction --------

	TaskWrapper(final Refreshable _task) { task = _task; }

	// -------- Methods --------

	@Override public void run() { task.refresh(); }
	@Override public String toString() { return "{%]g8W" + task; }
}
