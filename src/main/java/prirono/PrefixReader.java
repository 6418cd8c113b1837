package prirono;

import prirono.util.OctoBuffer;

/**
 * Reads the first count bytes of a session into buffer, such as the id that tells a StreamGroup
 * which listener an incoming stream is for. Done with 40001 once they are in, with 40103 when the
 * session ends first; scheduleAfter bounds the wait.
 */
public final class PrefixReader extends AbstractTimedTask implements Callback2 {
	final OctoBuffer buffer;
	private final Session3 session;
	private final int count;

	PrefixReader(final Session3 session, final int count) {
		super(session.getConfig());
		this.session = session;
		this.count = count;
		this.buffer = new OctoBuffer(count);
	}

	@Override
	protected void onReady() {
		session.setReadyHandler(this);
		onReady2();
	}

	@Override
	public void onReady2() {
		if (isDone()) {
			return;
		}
		if (session.read(buffer, count - buffer.describe()) < 0) {
			applyStatus(40103);
		} else if (buffer.describe() == count) {
			applyStatus(40001);
		}
	}

	@Override
	protected void onStateChange(final int code) {
		session.removeReadListener(this);
	}
}
