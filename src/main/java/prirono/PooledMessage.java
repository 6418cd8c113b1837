package prirono;

import java.util.concurrent.atomic.AtomicInteger;

import prirono.util.OctoBuffer;

/**
 * A received datagram on its way up through the packet layer. view holds the payload, header the
 * header bytes that the layers passed so far took off (the innermost at the end), and hasher the
 * channel whose coding reads the key from them. The message stands for its key in maps keyed by
 * ProtocolFactory: hashCode and equals go through the hasher's measure and matches. A recycled
 * message is cleared and may be filled again by init.
 */
public final class PooledMessage {
	/** The listeners that the message is handed to next, and the channel they belong to. */
	static final class Route {
		private final PacketListener[] listeners;
		private final Object target;
		private int index;

		Route(PacketListener[] listeners, Object target) {
			this.listeners = listeners;
			this.target = target;
		}

		/** The next listener to take the message, or null when none is left. */
		PacketListener next() {
			return index < listeners.length ? listeners[index++] : null;
		}

		String describe() {
			return String.valueOf(target);
		}
	}

	private static final AtomicInteger ids = new AtomicInteger();

	private final int id = ids.incrementAndGet();

	/** Where the message goes next; null while a listener holds it. */
	Route owner;

	/** The receiver that took the datagram in. */
	PeerEntry handler;

	/** The channel whose coding gives the key. */
	AbstractFrame hasher;

	/** The key decoded by hasher, until the header or hasher change. */
	ProtocolFactory cachedKey;

	/** Header bytes taken off by the layers passed so far. */
	final OctoBuffer header = new OctoBuffer(16);

	private OctoBuffer view;
	private long sequence;
	private HostPort2 sender;

	/** Fills the message with the first length bytes of data, received at time from sender. */
	void init(long time, byte[] data, int length, HostPort2 sender, PeerEntry receiver) {
		this.sequence = time;
		this.view = new OctoBuffer(data, 0, length);
		this.sender = sender;
		this.handler = receiver;
		this.hasher = receiver;
		this.cachedKey = null;
		this.header.clear();
		attach(receiver);
	}

	public int getId() {
		return id;
	}

	/** The time the datagram came in. */
	public long getSequence() {
		return sequence;
	}

	/** The payload not read yet. */
	public OctoBuffer getView() {
		return view;
	}

	/** The sender's address. */
	public HostPort2 getPeer() {
		return sender;
	}

	/** The key of the channel the message came through. */
	public ProtocolFactory getKey() {
		if (cachedKey == null) {
			cachedKey = hasher.decode(header, header.remainingBytes(), sender);
		}
		return cachedKey;
	}

	/** Hands the message to the listeners of frame, on the frame's executor. */
	public void attach(AbstractFrame frame) {
		owner = new Route(frame.getListeners(), frame);
		frame.connection.post(new PendingCallbackTask(this));
	}

	/** Hands the message to one listener, at once. */
	public void attach(PacketListener listener) {
		owner = new Route(new PacketListener[] {listener}, listener);
		new PendingCallbackTask(this).run();
	}

	/** Sends reply back to the sender through the channel the message came through. */
	public void verifyDefault(OctoBuffer reply) {
		hasher.deliver(reply, getKey());
	}

	/** Clears the message so that it holds nothing until the next init. */
	public void recycle() {
		owner = null;
		handler = null;
		hasher = null;
		cachedKey = null;
		view = null;
		sender = null;
		header.clear();
	}

	@Override
	public int hashCode() {
		return hasher.measure(header, header.remainingBytes(), sender);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		return o instanceof ProtocolFactory && hasher.matches((ProtocolFactory) o, header, header.remainingBytes(), sender);
	}

	@Override
	public String toString() {
		return "message " + id + " from " + sender;
	}
}
