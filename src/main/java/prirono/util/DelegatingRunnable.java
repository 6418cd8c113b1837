/*
 * Runnable that, when run, cancels the stored task on the stored TaskQueue2 instead of running it.
 */
package prirono.util;

import prirono.TaskQueue2;

public class DelegatingRunnable implements Runnable {
	
	// -------- Fields --------

	private final TaskQueue2 executor;
	private final Runnable task;

	// -------- Construction --------

	DelegatingRunnable(final TaskQueue2 click, final Runnable runnable) { executor = click; task = runnable; }

	// -------- Methods --------

	@Override public void run() { executor.cancel(task); }
}
