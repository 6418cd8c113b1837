/*
 * Takes one item from the dispatcher's queue and passes it to the target's dispatchQueued.
 */
package prirono;

public class DispatchTask2 implements Runnable {

	final QueueDispatcher owner;

	DispatchTask2(QueueDispatcher owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		QueueDispatcher.getTarget(owner).dispatchQueued(QueueDispatcher.getQueue(owner).take());
	}

	
}
