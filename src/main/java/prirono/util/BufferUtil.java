/*
 * Frames a payload behind a reserved header and a five-byte timestamp, and exposes a contact's
 * byte form.
 */
package prirono.util;

import prirono.HostPort2;

public final class BufferUtil
{
	public static Sentinel buildFrame(byte[] content, long time)
	{
		OctoBuffer buffer = new OctoBuffer();

		buffer.advance(3);

		// Writes the low 40 bits of time, low byte first: 0x0102030405 becomes 05 04 03 02 01, and
		// any higher bits are lost.
		buffer.advance((byte) (time & 255));
		buffer.advance((byte) (time >> 8 & 255));
		buffer.advance((byte) (time >> 16 & 255));
		buffer.advance((byte) (time >> 24 & 255));
		buffer.advance((byte) (time >> 32 & 255));
		buffer.write(content);

		return new ByteHolder(buffer.toBytes());
	}

	public static byte[] toBytes(HostPort2 contact)
	{
		return contact.toBytes();
	}
}
