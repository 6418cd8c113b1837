/*
 * Runnable that logs the owner's process and retries value, then closes the owning ProcessWatch.
 */
package prirono.util;

import prirono.Log2;

public class ClosureTask implements Runnable {
	
	// -------- Fields --------

	final ProcessWatch owner;

	// -------- Construction --------

	ClosureTask(final ProcessWatch _virtual) { owner = _virtual; }

	// -------- Methods --------

	@Override public void run() {
		Log2.log((Object) ("{%]AEi" + ProcessWatch.getProcess(owner) + "{%]ckc" + ProcessWatch.getRetries(owner)), 138, "{%]yqU");

		owner.close();
	}
}
