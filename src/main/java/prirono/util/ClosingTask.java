/*
 * Runnable that flushes the platform log, logs the owner's process and timeout, destroys that
 * process, and then schedules the owner's close action. Every piece of state it uses is read
 * through ProcessWatch's static accessors.
 */
package prirono.util;

import prirono.Log2;
import prirono.platform.LogBootstrap;

public class ClosingTask implements Runnable {
	
	// -------- Fields --------

	final ProcessWatch owner;

	// -------- Construction --------

	ClosingTask(final ProcessWatch _virtual) { owner = _virtual; }

	// -------- Methods --------

	@Override public void run() {
		LogBootstrap.getPlatform().flush();
		Log2.log((Object) ("{%]aqD" + ProcessWatch.getProcess(owner) + "{%]Yjm" + ProcessWatch.getTimeout(owner)), 138, "{%]yqU");
		ProcessWatch.getProcess(owner).destroy();
		// The delay handed to postDelayed is the owner's retries value, widened to long.
		ProcessWatch.getGroup(owner).postDelayed((long) ProcessWatch.getRetries(owner), ProcessWatch.getCloseAction(owner));
	}
}
