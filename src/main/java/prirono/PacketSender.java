/*
 * Frame layer keyed by a PortAddress, which pairs a 16-bit port with an inner key that the
 * channel's parent handles. Decoding, matching and measuring read the port from the two bytes at
 * length-2 and hand the first length-4 bytes to the parent. Forwarding prepends the port and this
 * sender's sequence before handing off to the parent. The sender registers under its sequence in
 * the RequestTracker when built and unregisters on state change while queued.
 */
package prirono;

import prirono.util.OctoBuffer;

public final class PacketSender extends AbstractFrame {
    public ProtocolFactory getKey() {
	return packet;
    }

    public ProtocolFactory decode(OctoBuffer buf, int length, Object state) {
	Assert.check(length >= 4);
	PortAddress a = new PortAddress(buf.readShortAt((long) (length - 2)),
		channel.parent.decode(buf, length - 4, state));
	return a;
    }

    protected void onStateChange(int queryState) {
	if (started)
	    host.markActivity();
	if (queued)
	    channel.unregister(sequence, this);
    }

    public boolean matches(ProtocolFactory key, OctoBuffer buffer,
	    int length, Object state) {
	boolean bool = false;
	if (key instanceof PortAddress) {
	    PortAddress tl = (PortAddress) key;
	    if (length >= 4) {
		if (tl.port == buffer.readShortAt((long) (length - 2))
			&& channel.parent.matches(tl.inner, buffer, length - 4, state))
		    bool = true;
	    }
	}
	return bool;
    }

    public int measure(OctoBuffer buf, int length, Object state) {
	Assert.check(length >= 4);
	int hash = PortAddress.hash(
		channel.parent.measure(buf, length - 4, state),
		buf.readShortAt((long) (length - 2)));
	return hash;
    }

    public Node getLink() {
	return getKey();
    }

    public int delayFor(long length) {
	// 1000 is the delay used when there is no parent.
	return channel.parent == null ? 1000 : (channel.parent.delayFor(length));
    }

    public boolean forward(PacketBuffer buffer, OctoBuffer buf, int length,
	    ProtocolFactory key) {
	boolean bool;
	if (key instanceof PortAddress) {
	    PortAddress tl = (PortAddress) key;
	    buf.prependShort(tl.port);
	    buf.prependShort(sequence);
	    bool = channel.parent.forward(buffer, buf, length, tl.inner);
	    // The 4 prepended bytes are skipped again after the parent's forward, so buf ends at its
	    // earlier position.
	    buf.skip(4L);
	} else {
	    Log2.log("{%]hoD" + getKey() + "{%]dzd" + key, 5, "{%]ZSx");
	    bool = false;
	}
	return bool;
    }

    public AbstractFrame split(Connection2 connection, PacketListener flow) {
	host.markActivity();
	PacketSender packetSender;
	// Splitting needs an active sender; otherwise it logs and returns null.
	if (!isActive()) {
	    Log2.log("{%]WEK" + this + "{%]Qk6" + StatusCodes.describeStatus(this), 15, "{%]ZSx");
	    packetSender = null;
	} else {
	    packetSender = new PacketSender(connection, packet, channel, true);
	    packetSender.setListener(flow);
	    // With queued cleared, onStateChange no longer unregisters the sequence, which the new
	    // sender has just registered on the same channel.
	    queued = false;
	    applyStatus(40036);
	}
	return packetSender;
    }

    PacketSender(Connection2 parent, PortAddress packet,
	    RequestTracker channel, boolean expectResponse) {
	super(parent, packet);
	this.packet = packet;
	this.channel = channel;
	this.sequence = packet.port;
	// When a response is expected from a finished channel, the sender takes on the channel's
	// status without registering; a refused registration gives status 40106.
	if (expectResponse && channel.isFinished())
	    applyStatus(channel.getCode());
	else if (channel.register(sequence, this, expectResponse))
	    queued = true;
	else
	    applyStatus(40106);
	// Set last, so onStateChange marks host activity only after construction.
	started = true;
    }

    final PortAddress packet;
    final RequestTracker channel;
    final int sequence;
    boolean started;
    boolean queued;
}
