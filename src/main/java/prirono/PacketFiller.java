/*
 * Holds one queued PacketData along with its timeout and copies it into an outgoing DataPacket.
 */
package prirono;

public final class PacketFiller {
	PacketData source;

	long timeout;

	/**
	 * Marks data present, maps last to fin and compressed to syn, and sets mtu from
	 * maxTcpPacketSize only on syn packets. The payload array is assigned by reference, with its
	 * offset and length.
	 */
	private void fillPacket(final DataPacket destination, final ConnectionSettings config) {
		destination.hasData = true;

		destination.fin = this.source.last;

		destination.syn = this.source.compressed;

		if (destination.syn) {
			destination.mtu = config.maxTcpPacketSize;
		}

		destination.content = this.source.payload;

		destination.length = this.source.length;

		destination.offset = this.source.offset;
	}

	public PacketFiller(final PacketData source, final long timeout) {
		this.source = source;
		this.timeout = timeout;
	}

	static void fillPacketOf(final PacketFiller filler, final DataPacket destination, final ConnectionSettings config) {
		filler.fillPacket(destination, config);
	}
}
