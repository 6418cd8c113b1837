/*
 * Returns a string's characters one at a time and throws BufferException2 once every character has
 * been read; EMPTY throws on its first read.
 */
package prirono.util;

public final class StringCharReader extends Decoder
{
	public StringCharReader (String content)
	{
		text = content;
		length = content.length();
		position = 0;
	}

	@Override public char read () throws BufferException2
	{
		if (position >= length)
			throw new BufferException2();
		return text.charAt (position++);
	}
	private int position;
	private final int length;
	private final String text;

	public static final Decoder EMPTY = new StringCharReader ("");
}
