package prirono;

import prirono.collection.util.HashArrayMap;

/**
 * Runs when the id of a stream coming into a StreamGroup has been read: the session and the id
 * bytes go to the listener registered under that id. A failed read or an unknown id shuts the
 * session down.
 */
public final class ResponseHandler2 implements Runnable {
	final StreamGroup group;
	private final PrefixReader reader;
	private final Session3 session;
	/** The id the group sent on the session, or -1. */
	private final int sentId;

	ResponseHandler2(final StreamGroup group, final PrefixReader reader, final Session3 session, final int sentId) {
		this.group = group;
		this.reader = reader;
		this.session = session;
		this.sentId = sentId;
	}

	@Override
	public void run() {
		if (reader.getStatus() != 40001) {
			Log2.log("stream id not read from " + session + " (sent " + sentId + "): " + StatusCodes.describeStatus(reader), 12, "{%]ZSx");
			session.shutdown();
			return;
		}
		final int id = reader.buffer.peekShort(0) & 0xffff;
		final FilteredBase listener;
		synchronized (StreamGroup.getLock(group)) {
			final HashArrayMap listeners = StreamGroup.getListeners(group);
			listener = (FilteredBase) listeners.lookup(new Short((short) id));
		}
		if (listener == null) {
			Log2.log("no listener for stream id " + id + " on " + StreamGroup.getRoute(group), 12, "{%]ZSx");
			session.shutdown();
			return;
		}
		listener.onData(reader.buffer, session);
	}
}
