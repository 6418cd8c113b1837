/*
 * Formats epoch milliseconds through IsoDateTime. appendDate drops trailing time fields that are
 * zero, and appendTimestamp always prints down to milliseconds.
 */
package prirono.util;

public final class TimestampFormat
{
	public static TextAppender appendDate (TextAppender buf, long millis)
	{
		IsoDateTime date = new IsoDateTime (millis);
		// e.g. a time of exactly 12:30 prints as yyyy-MM-dd HH:mm, and one whose time fields are
		// all zero prints as the date alone.
		date.format (buf, date.millis != 0 ? "yyyy-MM-dd HH:mm:ss.SSS" :
		    date.seconds != 0 ? "yyyy-MM-dd HH:mm:ss" :
		    date.hours != 0 || date.minutes != 0 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
		return buf;
	}

	public static String formatDate (long millis)
	{
		TextBuilder buf = new TextBuilder (24);
		return appendDate (buf, millis).toString();
	}

	public static TextAppender appendTimestamp (TextAppender buf, long millis)
	{
		IsoDateTime date = new IsoDateTime (millis);
		date.format (buf, "yyyy-MM-dd HH:mm:ss.SSS");
		return buf;
	}

	public static String formatTimestamp (long millis)
	{
		TextBuilder buf = new TextBuilder (24);
		return appendTimestamp (buf, millis).toString();
	}
}
