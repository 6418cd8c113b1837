package prirono;

/**
 * The subscription's flush: while a filter request is outstanding (state 1), the subscription is
 * told that its filter changed.
 */
public class StateChangeTask implements Runnable {
	final AbstractSubscription owner;

	StateChangeTask(AbstractSubscription owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.state == 1) {
			owner.onFilterChanged(owner.activeFilter);
		}
	}
}
