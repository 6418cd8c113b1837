package prirono;

/**
 * Deferred flush of the owner's link, run as a task.
 */
public class FlushTask implements Runnable {
	final LinkConnection owner;

	@Override
	public void run() {
		LinkConnection.flush(
				LinkConnection.linkOf(owner), owner);
	}

	FlushTask(LinkConnection connection) {
		owner = connection;
	}
}
