/*
 * Completes a pending connect. If the DelayedRetryTask connected and the result of its
 * TransferSession is open, that session goes to the listener's onData. Otherwise target fails with
 * the status of that session or of the task.
 */
package prirono;

public class ResultDeliveryTask implements Runnable {

	public void run() {
		if (this.future.isConnected()) {
			Session3 conn = ((TransferSession) this.future
					.getConnection()).getResultNow();
			if (conn.isOpen())
				this.listener.onData(null, conn);
			else
				target.fail(conn.getStatus());
		} else {
			target.fail(this.future.getStatus());
		}
	}

	ResultDeliveryTask(SplitStream owner, DelayedRetryTask future, ChunkedWriter listener,
			TransferSession target) {
		this.owner = owner;
		this.future = future;
		this.listener = listener;
		this.target = target;
	}

	final SplitStream owner;

	private final DelayedRetryTask future;

	private final ChunkedWriter listener;

	private final TransferSession target;

}
