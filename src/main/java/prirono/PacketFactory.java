/*
 * Session factory that creates ReceiverSessions and reads and writes DataPackets, passing the
 * fixed value 2 as the first argument. It reports its name as "rpacket2".
 */
package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;

public class PacketFactory implements SessionFactory2
{

	@Override
	public StreamControl create(PacketSink listener, String path, LogOptions id,
			short maxRetries) {
		return new ReceiverSession(listener,path,id,maxRetries);
	}

	PacketFactory() {
	}

	@Override
	public TrackedPeer read(ByteSource bytes, HostPort2 dst, HostPort2 src) 
	throws ParseException2 {
		return DataPacket.read((short)2,bytes,dst,src);
	}

	@Override
	public void write(TrackedPeer packet, OctoBuffer bytes) {
		DataPacket.write((short)2,(DataPacket)packet,bytes);
	}

	@Override
	public String getName() {
		return "rpacket2";
	}
}
