/*
 * PendingTask that closes the wrapped Closeable when run. equals and hashCode follow the wrapped
 * object, so two wrappers of equal closeables count as one task, e.g. in hash-based collections.
 */
package prirono.util;

import prirono.Closeable;
import prirono.PendingTask;

public final class ShutdownClosure implements PendingTask {
	
	// -------- Fields --------

	private final Closeable closure;

	// -------- Construction --------

	public ShutdownClosure(final Closeable a) { closure = a; }

	// -------- Methods --------

	@Override public void run() { closure.close(); }

	@Override public String toString() { return "ClosureShutdown of " + closure; }

	@Override public int hashCode() { return closure.hashCode(); }

	@Override public boolean equals(final Object obj) { return !(obj instanceof ShutdownClosure) ? false : closure.equals(((ShutdownClosure) obj).closure); }
}
