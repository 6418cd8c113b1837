package prirono;

import prirono.util.OctoBuffer;

public class ReadCallback implements TransportHandler {
	final StreamSplitter owner;

	private final PeerSlot session;

	private final int slot;

	private final int retries;

	ReadCallback(final StreamSplitter owner, final PeerSlot session, final int slot, final int retries) {
		this.owner = owner;

		this.session = session;

		this.slot = slot;

		this.retries = retries;
	}

	/**
	 * On success the slot is marked not connected and the data goes to the splitter. On failure
	 * the update is forwarded with the same slot and retry count, and the peer's session is closed.
	 */
	@Override
	public void onData(final OctoBuffer chunks, final Session3 session) {
		if (session.isSuccess()) {
			this.session.connected = false;

			this.owner.addSplit(this.session, this.slot, chunks, session);
		} else {
			Log2.logAt((Object) ("{%]Q+1" + this.session.address + "{%]Zce" + StatusCodes.describeStatus(session)), 140, "{%]9hh");

			StreamSplitter.forwardUpdate(this.owner, this.slot, this.retries);

			session.close();
		}
	}
}
