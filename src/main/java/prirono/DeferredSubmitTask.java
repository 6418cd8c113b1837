/*
 * When run, hands the dispatcher a new ShutdownExecutor built from the stored session and handler,
 * so the executor is created only then.
 */
package prirono;

public class DeferredSubmitTask implements Runnable {
	DeferredSubmitTask(ObjectSink dispatcher, Connection2 session, BoolIntAdapter handler) {
		this.dispatcher = dispatcher;
		this.session = session;
		this.handler = handler;
	}

	public void run() {
		this.dispatcher.accept(new ShutdownExecutor(this.session,
				this.handler));

	}

	private final ObjectSink dispatcher;

	private final Connection2 session;

	private final BoolIntAdapter handler;

}
