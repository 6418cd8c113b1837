/*
 * Builds each char from two source bytes, the first as the low eight bits.
 */
package prirono.util;

/** Decodes two-byte little-endian (UTF-16LE) characters */
public final class LittleEndianCharDecoder extends CharDecoder {
	public char readChar() throws ParseException2 {
		// Bytes 0x41 then 0x00 give 'A'.
		return (char) (source.read() + (nextByte() << 8));
	}

	public LittleEndianCharDecoder(ByteSource3 r) {
		super(r);
	}
}
