package prirono;

/**
 * Runs when the task a ChannelOpener started in the root context has ended, and hands its outcome
 * to the handler of the asking context, on that context's executor.
 */
public final class ResponseTask implements Runnable {
	final ChannelOpener opener;
	private final ResponseHandler inner;
	private final ConnectionContext target;
	private final ResponseHandler handler;
	private boolean moved = false;

	ResponseTask(final ChannelOpener opener, final ResponseHandler inner, final ConnectionContext target, final ResponseHandler handler) {
		this.opener = opener;
		this.inner = inner;
		this.target = target;
		this.handler = handler;
	}

	@Override
	public void run() {
		// The first run is in the root context; the outcome is handed over on the target's.
		if (!moved) {
			moved = true;
			target.connection.execute(this);
		} else if (inner.isConnected()) {
			handler.handleResponse(inner.getResponse());
		} else {
			handler.fail(inner.getCode());
		}
	}
}
