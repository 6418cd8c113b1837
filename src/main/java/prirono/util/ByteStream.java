/*
 * Declares a positioned byte stream that can be read, peeked, skipped, sliced and copied, and
 * combines the contracts of its three parent interfaces.
 */
package prirono.util;

/**
 * A simple model of a bytestream.
 * 
 */
public interface ByteStream extends ByteReader, ByteSource2, Marker
{
	public static final ByteSource EMPTY = new OctoBuffer(new byte[1], 0, 0);

	int read3(byte[] onto, int offset);

	ByteSource copy();

	ByteSource slice(int offset);

	byte[] peek(int offset, int count);

	byte byteAt(int index);

	@Override
	int describe();
	
	@Override
	int readInto(byte[] into, int offset);

	int skipBytes(int range);

	boolean hasMore();

	byte[] toByteArray();

	int position();

	int limit();

	boolean isClosed();

	long getLongValue();

	String toText();
}
