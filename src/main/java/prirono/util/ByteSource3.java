package prirono.util;

/**
	A source of byte values for the character decoders.
*/
public interface ByteSource3
{
	/** Returns the next value. */
	int read () throws ParseException2;
}
