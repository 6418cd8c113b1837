package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;

/**
 * A stream protocol over packets: it reads and writes its packets and makes the stream of a link.
 */
public interface ConnectionFactory5 extends Negotiator {
	void write(TrackedPeer packet, OctoBuffer buffer);

	TrackedPeer read(ByteSource input, HostPort2 source, HostPort2 destination) throws ParseException2;

	ChannelOps create(PacketSink destination, String name, LogOptions options, short flags);

	String getName();
}
