/*
 * Runnable that calls ProcessWatch.delegate with a fixed code while the owner's process is still
 * running. It then logs, destroys the process and closes the owner.
 */
package prirono.util;

import prirono.Log2;

public class StopTask implements Runnable {
	
	// -------- Fields --------

	final ProcessWatch owner;

	// -------- Construction --------

	StopTask(final ProcessWatch _virtual) { owner = _virtual; }

	// -------- Methods --------

	@Override public void run() {
		if (!ProcessWatch.hasExited(owner)) ProcessWatch.delegate(owner, 40029);
		Log2.log((Object) ("{%]MGl" + ProcessWatch.getProcess(owner) + "{%]vZ7"), 15, "{%]yqU");
		ProcessWatch.getProcess(owner).destroy();
		owner.close();
	}
}
