/*
 * Decodes one byte per char: bytes below 128 pass through unchanged, 128 to 159 are reported as
 * invalid, and 160 to 255 are looked up in the table chosen by index.
 */
package prirono.util;

import java.io.UnsupportedEncodingException;

public final class Iso8859Decoder extends CharDecoder {
	public char readChar() throws ParseException2 {
		final int c=source.read();
		if (c<128) return (char)c;
		if (c<160) return reportInvalid((char)c,"Invalid ISO-8859-X byte: "+c);
		// Byte 160 maps to the table's first character.
		return charset.charAt(c-160);
	}

	private final String charset;

	public Iso8859Decoder(int index, ByteSource3 r) throws UnsupportedEncodingException {
		super(r);
		if (index<0 || index>=CHARSET_TABLES.length) throw new UnsupportedEncodingException("ISO_8859_"+index);
		charset=CHARSET_TABLES[index];
	}
}
