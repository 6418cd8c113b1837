/*
 * PendingTask that runs a stored Runnable but takes equals and hashCode from a separate key. Tasks
 * built with equal keys are therefore treated as the same, whatever they run. equals and hashCode
 * call methods on the key, so it must be non-null.
 */
package prirono.util;

import prirono.PendingTask;

public final class SpecialEqualClosure implements PendingTask {
	
	// -------- Fields --------

	private final Runnable task;
	private final Object key;

	// -------- Construction --------

	public SpecialEqualClosure(final Object somethingToEqualTo, final Runnable eventFactory) { task = eventFactory; key = somethingToEqualTo; }

	// -------- Methods --------

	@Override public void run() { task.run(); }
	@Override public boolean equals(final Object obj) { return !(obj instanceof SpecialEqualClosure) ? false : key.equals(((SpecialEqualClosure) obj).key); }
	@Override public String toString() { return "ClosureSpecialEqual of " + task; }
	@Override public int hashCode() { return key.hashCode(); }
}
