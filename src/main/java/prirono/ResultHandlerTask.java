/*
 * Reads the status of a ReconnectTask's session, then clears the session. On 40001 it schedules
 * the retry task after the configured delay, but no less than 3000, and pauses the connector; any
 * other status installs the handle as the connector's filter.
 */
package prirono;

public class ResultHandlerTask implements Runnable {

	public void run() {
		int s = ReconnectTask.sessionOf(this.owner).getStatus();

		ReconnectTask.setSession(this.owner, (TimeGetter) null);
		if (s == 40001) {
			ReconnectTask.scheduleFor(this.owner, Math.max(3000, ReconnectTask
					.configOf(this.owner).getDelay()), ReconnectTask.retryTaskOf(this.owner));
			this.owner.connector.pause();
		} else {
			this.owner.connector.setFilter(this.handle);
		}
	}

	ResultHandlerTask(ReconnectTask owner, LongPair handle) {
		this.owner = owner;
		this.handle = handle;
	}

	final ReconnectTask owner;

	private final LongPair handle;

}
