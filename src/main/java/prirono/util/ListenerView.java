package prirono.util;

import prirono.PendingTask;

/**
 * The handle of one listener of a OneShotListener2: running it removes that listener again. Once
 * a one-shot listener has fired, it has no effect.
 */
public class ListenerView implements PendingTask {
	final OneShotListener2 owner;
	private final PendingTask task;

	ListenerView(final OneShotListener2 owner, final PendingTask task) {
		this.owner = owner;
		this.task = task;
	}

	public void run() {
		owner.remove(task);
	}

	public String toString() {
		return "ListenerView(" + task + ", " + owner + ")";
	}
}
