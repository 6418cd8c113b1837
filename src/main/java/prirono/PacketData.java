package prirono;

/**
 * A piece of a stream to send or that was received: length bytes of payload from offset; compressed
 * marks a compressed payload, last the end of the stream.
 */
public final class PacketData {
	public final boolean compressed;
	public final byte[] payload;
	public final int offset;
	public final int length;
	public final boolean last;

	public PacketData(boolean compressed, byte[] payload, int offset, int length, boolean last) {
		this.compressed = compressed;
		this.payload = payload;
		this.offset = offset;
		this.length = length;
		this.last = last;
	}
}
