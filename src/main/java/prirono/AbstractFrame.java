package prirono;

import prirono.util.OctoBuffer;

/**
 * One channel of the packet layer, keyed by a ProtocolFactory: it writes packets through its key's
 * coding, measures, decodes and matches keys in received data, and hands what it receives to its
 * listeners. Subclasses give the coding; the channel's state runs as a StateMachine's.
 */
public abstract class AbstractFrame extends StateMachine {
	protected final Connection2 connection;
	/** The executor that owns this channel; a link keeps its owner while the route stays. */
	public final Connection2 route;
	protected final Connection2 host;
	private final ProtocolFactory key;
	private PacketListener[] listeners = new PacketListener[0];
	private Runnable readyHandler;
	private Runnable writeHandler;
	private long received;

	protected AbstractFrame(Connection2 connection, ProtocolFactory key) {
		this.connection = connection;
		this.route = connection;
		this.host = connection;
		this.key = key;
	}

	/** Writes buf, whose first limit bytes are the payload, to the peer that key names. */
	public abstract boolean forward(PacketBuffer sink, OctoBuffer buf, int limit, ProtocolFactory key);

	/** The hash of the key coded at the end of the first limit bytes of buf. */
	public abstract int measure(OctoBuffer buf, int limit, Object data);

	/** The key coded at the end of the first limit bytes of buf. */
	public abstract ProtocolFactory decode(OctoBuffer buf, int limit, Object data);

	public abstract boolean matches(ProtocolFactory key, OctoBuffer buf, int limit, Object data);

	/** How long (ms) a packet sent at time t may wait. */
	public abstract int delayFor(long t);

	/** A channel like this one for a new owner, or null when this one is closed. */
	public abstract AbstractFrame split(Connection2 owner, PacketListener listener);

	public ProtocolFactory getKey() {
		return key;
	}

	public abstract Node getLink();

	/**
	 * Makes room in buf for the headers that sending to this channel's key puts in front of it
	 * (getVersion() bytes), so that forward prepends them without growing buf.
	 */
	public final void writeHeader(OctoBuffer buf) {
		buf.ensureWritable(key.getVersion());
	}

	/** Sends buf whole to key's peer. */
	public final boolean deliver(OctoBuffer buf, ProtocolFactory key) {
		return forward(null, buf, buf.remainingBytes(), key);
	}

	public final ProtocolFactory getAddress() {
		return getKey();
	}

	public final Node getStatusInfo() {
		return getLink();
	}

	/** The peer's address: the key that this channel writes to. */
	public final ProtocolFactory getSender() {
		return getKey();
	}

	/** The channel's status code. */
	public final int getSize() {
		return getStatus();
	}

	public final boolean isOpen() {
		return isActive();
	}

	public final void finish(int code) {
		applyStatus(code);
	}

	public final synchronized void addListener(PacketListener listener) {
		PacketListener[] more = new PacketListener[listeners.length + 1];
		System.arraycopy(listeners, 0, more, 0, listeners.length);
		more[listeners.length] = listener;
		listeners = more;
	}

	public final void attach(PacketListener listener) {
		addListener(listener);
	}

	/** Makes listener the only listener. */
	public final synchronized void setListener(PacketListener listener) {
		listeners = new PacketListener[] {listener};
	}

	public final void setPacketListener(PacketListener listener) {
		setListener(listener);
	}

	protected final synchronized PacketListener[] getListeners() {
		return listeners;
	}

	public final void setReadyHandler(Runnable handler) {
		readyHandler = handler;
	}

	public final void setWriteHandler(Runnable handler) {
		writeHandler = handler;
	}

	/** Data came in: it is counted and the ready handler runs. */
	public final void receive(OctoBuffer buffer) {
		received += buffer.remainingBytes();
		if (readyHandler != null) {
			readyHandler.run();
		}
	}

	/** The underlying channel's state changed: while it runs, the writer may go on. */
	public final void notifyState(int code) {
		if (StatusCodes.isRunningCode(code) && writeHandler != null) {
			writeHandler.run();
		}
	}

	/** The underlying channel failed: so does this one. */
	public final void notifyFailure(int code) {
		if (StatusCodes.isFailureCode(code)) {
			finish(code);
		}
	}

	/** This channel for a link that moves to the executor route; null when it is closed. */
	public final AbstractFrame attachOwner(Connection2 route, SyncHandle handle) {
		return split(route, handle.link);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + key + ", " + received + " bytes in)";
	}
}
