/*
 * When run, closes every pending task of the SchedulingHost, then removes each running task from
 * its context's listeners.
 */
package prirono;

public class FlushTask9 implements Runnable {
	public void run() {
		ResourceCloser.closeAll(this.owner.pendingTasks.toArray());
		Object[] stuff = this.owner.runningTasks.toArray();
		for (int i = 0; i < stuff.length; i++)
			this.owner.context.listeners.remove(stuff[i]);
	}

	FlushTask9(SchedulingHost s) {
		this.owner = s;
	}

	final SchedulingHost owner;
}
