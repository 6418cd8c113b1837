/*
 * Builds each char from two source bytes, the first as the high eight bits.
 */
package prirono.util;

public final class BigEndianCharDecoder extends CharDecoder {
	public char readChar() throws ParseException2 {
		return (char) ((source.read() << 8) + nextByte());
	}

	public BigEndianCharDecoder(ByteSource3 r) {
		super(r);
	}
}
