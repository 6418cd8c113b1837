/*
 * Decodes UTF-8 from a byte source. Values below 128 pass through as characters, and higher values
 * start a multi-byte sequence handled by decodeUtf8. A pushed-back character is returned first.
 * The fresh flag starts as the constructor's argument and is cleared once a multi-byte sequence is
 * begun.
 */
package prirono.util;

public final class Utf8CharReader extends CharDecoder
{
	public Utf8CharReader (ByteSource3 source, boolean decodeChars)
	{
		super (source);
		fresh = decodeChars;
	}

	@Override public boolean isFresh ()
	{
		return fresh;
	}

	char decodeUtf8 (int c0) throws ParseException2
	{
		try
		{
			fresh = false;
			int n = 1;
			int r = 0x80;

			// Values 0x80 to 0xBF are continuation bytes, and values 0xF8 and above are not valid
			// leads.
			if (c0 < 0xc0)
			{
				return malformed ("Illegal UTF-8 start " + c0);
			}
			else if (c0 < 0xe0)
			{
				n = 1;
				r = 0x80;
			}
			else if (c0 < 0xf0)
			{
				n = 2;
				r = 0x800;
			}
			else if (c0 < 0xf8)
			{
				n = 3;
				r = 0x10000;
			}
			else
			{
				return malformed ("Illegal UTF-8 start " + c0);
			}
			// Shifting 0x3F right by the continuation count keeps only the lead's payload bits;
			// e.g. lead 0xE2 with two continuations keeps 0xE2 & 0x0F = 2.
			int c = c0 & (0x3f >> n);
			for (int i = n;  i-- != 0;)
			{
				int c1 = source.read();
				if (c1 < 0x80 || c1 >= 0xc0)
				{
					if (c1 >= 128)
						return malformedAt ((char) 0xFFFD, "Illegal UTF-8 continuation " + c1);
					else
						return malformedAt ((char) c1, "Illegal UTF-8 continuation " + c1);
				}
				c = (c << 6) | (c1 & 0x3f);
			}
			// r is the smallest value that needs this many bytes, so a smaller result is overlong;
			// a two-byte zero is still accepted.
			if (c < r && (c != 0 || r != 0x80) && !lenient)
				throw new ParseException2 ("Overlong UTF-8 encoding of " + c);
			return decode (c);
		}
		catch (BufferException2 err)
		{
			if (lenient)
				throw err;
			// Running out of input mid-sequence is reported as a parse error unless lenient is set.
			throw new ParseException2 ("EOF in the middle of an UTF sequence");
		}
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
			int c = source.read();
			if (c >= 128)
				result = decodeUtf8 (c);
			else
				result = (char) c;
		}
		return result;
	}

	private boolean fresh = true;
}
