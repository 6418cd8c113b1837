package prirono;

/**
 * The connect of a PrefixStream that carries the symmetric flag: the far end answers the prefix
 * by sending the same 2 bytes back (see ReplyHandler), so the inner session is handed on only once
 * that echo has come in and matches.
 */
public final class RedirectTask extends TransferSession implements Runnable {
	private final TransferSession inner;
	private final PrefixStream node;
	private PrefixReader echo;

	RedirectTask(final TransferSession inner, final PrefixStream node) {
		super(inner.context, node);
		this.inner = inner;
		this.node = node;
		setSource(inner);
		inner.enqueue(this);
	}

	/**
	 * Runs when the inner connect is done, then again when the echo is read.
	 */
	@Override
	public void run() {
		final Session3 session = inner.getResultNow();
		if (echo == null) {
			if (session == null) {
				fail(inner.getCode());
				return;
			}
			echo = new PrefixReader(session, 2);
			echo.enqueue((Runnable) this);
			echo.start();
			// Waits 5000 ms for the echo, as a StreamGroup does for an incoming id.
			if (!echo.isDone()) {
				echo.scheduleAfter(5000);
			}
		} else if (echo.getStatus() == 40001 && echo.buffer.peekShort(0) == (short) node.prefixValue) {
			handleResult(session);
		} else {
			Log2.log("no prefix echo on " + session + ": " + StatusCodes.describeStatus(echo), 12, "{%]ZSx");
			session.shutdown();
			fail(echo.getStatus() == 40001 ? 40029 : echo.getStatus());
		}
	}
}
