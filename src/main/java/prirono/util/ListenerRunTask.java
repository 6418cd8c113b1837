package prirono.util;

/**
 * When run, removes the task from its listener; this wrapper never runs the task itself.
 */
public class ListenerRunTask implements Runnable {
	final OneShotListener owner;
	private final Runnable task;

	ListenerRunTask(final OneShotListener listener, final Runnable run) {
		owner = listener;
		task = run;
	}

	/** 
	 * Removes the Runnable associated with this wrapper from the listener
	 * it was created for. If the listener has already been triggered, then this
	 * will have no effect.
	 * 
	 * @see OneShotListener#wrap(Runnable)		To get one
	 */
	public void run() {
		owner.remove(task);
	}
	public String toString() {
		return "{%]O3u" + task + "{%]tVz" + owner;
	}
}
