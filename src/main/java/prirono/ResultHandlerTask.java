package prirono;

/**
 * Handles the end of a reconnect session, scheduling a retry on success or failing the connector
 * otherwise.
 */
public class ResultHandlerTask implements Runnable {

	public void run() {
		int s = this.owner.getSession().getStatus();

		// The session is cleared before either branch runs.
		this.owner.setSession((TimeGetter) null);
		if (s == 40001) {
			// Retry waits at least 3000 ms, e.g. an interval of 1000 still gives 3000.
			ReconnectTask.scheduleRun(this.owner, Math.max(3000, this.owner
					.getConfig().getRetryInterval()), this.owner.getRetryTask());
			this.owner.connector.reset();
		} else {
			this.owner.connector.fail(this.handle);
		}
	}

	ResultHandlerTask(ReconnectTask owner, LongPair handle) {
		this.owner = owner;
		this.handle = handle;
	}

	final ReconnectTask owner;

	private final LongPair handle;

}
