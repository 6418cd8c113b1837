/*
 * Runnable that, while the owner's process has not exited, logs the timeout and process and
 * schedules the owner's exit action after that timeout. Once the process has exited it does
 * nothing.
 */
package prirono.util;

import prirono.Log2;

public class RetryTask implements Runnable {
	
	// -------- Fields --------

	final ProcessWatch owner;

	// -------- Construction --------

	RetryTask(final ProcessWatch _virtual) { owner = _virtual; }

	// -------- Methods --------

	@Override public void run() {
		if (!ProcessWatch.hasExited(owner)) {
			Log2.log((Object) ("{%]pTe" + ProcessWatch.getTimeout(owner) + "{%]Pre" + ProcessWatch.getProcess(owner) + "{%]O7k"), 15, "{%]yqU");
			ProcessWatch.getGroup(owner).postDelayed(ProcessWatch.getTimeout(owner), ProcessWatch.getExitAction(owner));
		}
	}
}
