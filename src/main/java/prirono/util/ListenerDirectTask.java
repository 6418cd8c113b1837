/*
 * Holds a task until run, then hands it to the listener, which runs it immediately or queues it.
 */
package prirono.util;

public class ListenerDirectTask implements Runnable {
	final OneShotListener owner;
	private final Runnable task;

	ListenerDirectTask(OneShotListener owner,final Runnable r) {
		this.owner = owner;
		task = r;
	}

	public void run() {
		owner.runOrQueue(task);
	}

	public String toString() {
		return "{%]fmS" + task + "{%]tVz" + owner;
	}
}
