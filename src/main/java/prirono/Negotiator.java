package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;

/**
 * Turns a stream's packets into bytes and back, in the format one protocol version uses.
 */
public interface Negotiator {
	/** Reads one packet from bytes, noting where it came from and went to. */
	TrackedPeer read(ByteSource bytes, HostPort2 source, HostPort2 destination) throws ParseException2;

	/** Appends the packet's bytes to buffer. */
	void write(TrackedPeer packet, OctoBuffer buffer);
}
