package prirono.util;

import java.io.UnsupportedEncodingException;

/**
 * A source of characters. Reading past the end of input throws BufferException2; text that
 * cannot be decoded throws ParseException2.
 */
public abstract class Decoder {
	/** Returns the next character. */
	public abstract char read() throws ParseException2;

	/**
	 * Returns the next character; this is what readers call. Decoders that work a character
	 * at a time may implement this one instead of read.
	 */
	public char readChar() throws ParseException2 {
		return read();
	}

	/**
	 * True while nothing has been read that ties the text to this decoder's encoding, so
	 * that another charset may still take over.
	 */
	public boolean isFresh() {
		return false;
	}

	/** True while withCharset can still switch the encoding without changing what was read. */
	public boolean isComplete() {
		return isFresh();
	}

	/**
	 * Returns a decoder that reads the rest of the input in the given charset, or null when
	 * this decoder cannot switch. A decoder without bytes behind it cannot.
	 */
	public Decoder withCharset(String charset) throws UnsupportedEncodingException {
		return null;
	}
}
