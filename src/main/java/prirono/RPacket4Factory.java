package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;

/**
 * Session factory named "rpacket4". It reads and writes DataPacket with format code 4, which adds
 * the MTU to SYN packets; each created session is a ReceiverSession.
 */
public class RPacket4Factory implements SessionFactory2
{
	@Override
	public StreamControl create(PacketSink sink, String key, LogOptions options, short defaultMTU) {
		return new ReceiverSession(sink, key, options, defaultMTU);
	}

	RPacket4Factory() {
	}

	@Override
	public TrackedPeer read(ByteSource bytes, HostPort2 source, HostPort2 destination)
	throws ParseException2 {
		return DataPacket.read((short)4, bytes, source, destination);
	}

	@Override
	public void write(TrackedPeer packet, OctoBuffer bytes) {
		// Only DataPacket instances may be written.
		DataPacket.write((short)4, (DataPacket)packet, bytes);
	}

	@Override
	public String getName() {
		return "rpacket4";
	}
}
