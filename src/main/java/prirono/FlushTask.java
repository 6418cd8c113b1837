package prirono;

/**
 * Deferred start of the child link that the owner handed over to, run on the child's route.
 */
public class FlushTask implements Runnable {
	final LinkConnection owner;

	@Override
	public void run() {
		LinkConnection.startChildOf(
				LinkConnection.parentLinkOf(owner), owner);
	}

	FlushTask(LinkConnection connection) {
		owner = connection;
	}
}
