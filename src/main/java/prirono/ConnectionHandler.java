package prirono;

import prirono.util.OctoBuffer;

/**
 * Takes the session a SplitStream connect opened on its winning part, after the split header,
 * and hands the result a MultiSourceStream over it. The first chunk number is mode: the opening
 * body, when there was one, already went out as chunk 2147479552.
 */
public final class ConnectionHandler implements DataListener {
	final SplitStream owner;
	private final TransferSession result;
	private final PeerSlot[] slots;
	private final int mode;
	private final DelayedRetryTask attempts;

	ConnectionHandler(final SplitStream owner, final TransferSession result, final PeerSlot[] slots, final int mode, final DelayedRetryTask attempts) {
		this.owner = owner;
		this.result = result;
		this.slots = slots;
		this.mode = mode;
		this.attempts = attempts;
	}

	@Override
	public void onData(final OctoBuffer data, final Session3 session) {
		// A null chunk means the session failed before the header was through.
		if (data == null || !session.isOpen()) {
			result.fail(session.getStatus());
			return;
		}
		final MultiSourceStream stream = new MultiSourceStream(session.getConfig(), session.requestRoute(), owner, slots, false);
		stream.writeOffset = mode;
		stream.openSegment(data, (PeerSlot) attempts.getResult(), session);
		stream.startDownload();
		result.handleResult(stream);
	}
}
