package prirono;

/**
 * Hands the items of its queue to its target; each DispatchTask2 run hands over one.
 */
public final class QueueDispatcher {

	/** Receives the items, one per call. */
	interface Target {
		void dispatchQueued(Object item);
	}

	/** Gives the next item. */
	interface Queue {
		Object take();
	}

	private final Target target;
	private final Queue queue;

	QueueDispatcher(final Target target, final Queue queue) {
		this.target = target;
		this.queue = queue;
	}

	static Target getTarget(final QueueDispatcher dispatcher) {
		return dispatcher.target;
	}

	static Queue getQueue(final QueueDispatcher dispatcher) {
		return dispatcher.queue;
	}
}
