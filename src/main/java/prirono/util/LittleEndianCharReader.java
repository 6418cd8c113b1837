/*
 * Reads one character by packing four byte values, least significant first, into an int that is
 * passed to decode, unless a pushed-back character is waiting.
 */
package prirono.util;

public final class LittleEndianCharReader extends CharDecoder
{
	public LittleEndianCharReader (ByteSource3 source)
	{
		super (source);
	}

	@Override public char read () throws ParseException2
	{
		char result = 0;
		if (pushback != 0)
		{
			result = pushback;
			pushback = 0;
		}
		else
		{
			result = decode (((int) source.read() <<  0)+
			    ((int) readByte() << 8)+
			    ((int) readByte() << 16)+
			    ((int) readByte() << 24));
		}
		return result;
	}
}
