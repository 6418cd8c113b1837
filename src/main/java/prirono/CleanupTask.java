/*
 * Ends one unit of a TaskQueue's work, recomputes running through setRunning, and discards the
 * wake task if the queue stays idle.
 */
package prirono;

public class CleanupTask implements Runnable {

	final TaskQueue owner;
	
	@Override
	public void run() {
		owner.activeCount--;
		owner.running = false;
		TaskQueue.setRunning(owner);
		if (!owner.running) owner.scheduler.discard(TaskQueue.getWakeTask(owner));
	}

	CleanupTask(TaskQueue queue) {
		this.owner = queue;
	}

}
