/*
 * Channel and executor that runs work on the calling thread at once: accepts and enqueue run their
 * argument and return false. cancel and rejects return false, and start and shutdown do nothing.
 * FIRST carries code 40001 and SECOND code 40029.
 */
package prirono;

public final class ImmediateExecutor extends StatusBase implements DuplexLink, ChannelFilter, SslChannel {
	public static final ImmediateExecutor FIRST = new ImmediateExecutor(40001);
	public static final ImmediateExecutor SECOND = new ImmediateExecutor(40029);

	public ImmediateExecutor(int taskCode) {
		this.code = taskCode;
	}

	@Override
	public final boolean accepts(PendingTask task) {
		task.run();
		return false;
	}

	@Override
	public final void start() {
	}

	@Override
	public final boolean cancel(Runnable r) {
		return false;
	}

	@Override
	public final boolean enqueue(Runnable r) {
		r.run();
		return false;
	}

	@Override
	public final boolean rejects(PendingTask task) {
		return false;
	}

	@Override
	public final void shutdown() {
	}

}
