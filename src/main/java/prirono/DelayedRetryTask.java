/*
 * Works through a ConnectionResult one value at a time. Each value is sent on its target channel,
 * that channel is added to pending, and a timeout task is armed. When the source yields null and
 * nothing is pending, the task finishes with resultCode, which defaults to 40029. onStart cancels
 * the timeout, and refresh shuts down both this task and its channel.
 */
package prirono;

import prirono.collection.util.LinkedNodeList;

public final class DelayedRetryTask extends AbstractTimedTask implements Refreshable {
	Object result;
	SslChannel channel;
	private final ConnectionResult source;
	private final Runnable timeoutTask = new FlushTask6(this);
	final LinkedNodeList pending = new LinkedNodeList();
	int resultCode = 40029;
	private final int timeout;

	public DelayedRetryTask(Connection2 executor, ConnectionResult source, int timeout) {
		super(executor);
		this.source = source;
		this.timeout = timeout;
	}

	@Override
	protected void onReady() {
		pollSource();
	}

	public DelayedRetryTask(Connection2 executor, ConnectionResult source) {
		this(executor, source, 3000);
	}

	@Override
	protected void onStart() {
		this.scheduler.cancel(this.timeoutTask);
		super.onStart();
	}

	// Starts the next attempt, or finishes with the stored code once the source is exhausted and nothing is pending.
	void pollSource() {
		if (!this.isFinished()) {
			Object value = this.source.getValue();
			if (value == null) {
				if (this.pending.isEmpty()) {
					this.applyStatus(this.resultCode);
				}

			} else {
				// The timeout is armed before dispatch; the two-argument constructor sets it to
				// 3000.
				this.scheduler.scheduleTask((long) this.timeout, this.timeoutTask);
				SslChannel connection = this.source.getTarget();
				this.pending.addLast(connection);
				this.attach(connection);
				connection.enqueue(new ResultDispatchTask2(this, connection, value));
			}
		}
	}

	@Override
	public void refresh() {
		this.shutdown();
		if (this.channel != null) {
			this.channel.shutdown();
		}

	}

	public SslChannel getConnection() {
		return this.channel;
	}

	public Object getResult() {
		return this.result;
	}

}
