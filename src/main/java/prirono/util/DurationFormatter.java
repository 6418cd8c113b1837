/*
 * Turns a duration into text in three styles: short, word-based and compact. It also turns a point
 * in time into relative wording such as "in ..." or "... ago". Each formatter first passes the
 * value through formatDuration, which writes any minus sign and yields the magnitude. IsoDateTime
 * then splits that magnitude into days, hours, minutes, seconds and millis, and the formatter
 * picks a pattern from which of those fields are nonzero.
 */
package prirono.util;

import prirono.Clock;

public final class DurationFormatter {

	// ---- Static methods ----

	// Appends a sign for negative values and returns the magnitude; values out of range are written as a date and give -1.
	private static long formatDuration(final TextAppender builder, final long value) {
		if (value < 0) {
			// Values below this bound, including Long.MIN_VALUE, whose negation would overflow,
			// fall through to the date form.
			if (value >= -9130600743261175808L) { builder.appendChar('-'); return -value; }
		} else if (value <= 9130600743261175807L) return value;

		new IsoDateTime(value).format(builder, "yyyy-MM-dd HH:mm:ss z");
		return -1;
	}

	/**
	 * Picks the coarsest pattern that still shows the lowest nonzero field; e.g. exactly 1 day 3
	 * hours selects "D'd' H'h'", and 2 seconds 500 millis selects "sSSS 'ms'".
	 */
	public static TextAppender formatDurationShort(final TextAppender builder, long value) {
		value = formatDuration(builder, value);
		if (value > 0) {
			final var d = new IsoDateTime(value);
			d.format(builder,
				d.days != 0
					? d.millis != 0? "D'd' HH:mm:ss.SSS" : d.seconds != 0? "D'd' HH:mm:ss" : d.minutes != 0? "D'd' HH:mm" : d.hours != 0? "D'd' H'h'" : "D 'd'"
					: d.hours != 0
						? d.millis != 0? "H:mm:ss.SSS" : d.seconds != 0? "H:mm:ss" : d.minutes != 0? "H:mm" : "H 'h'"
						: d.minutes != 0
							? d.millis != 0? "m'm' s.SSS's'" : d.seconds != 0? "m'm' s's'" : "m 'm'"
							: d.millis != 0? d.seconds != 0? d.seconds < 10? "sSSS 'ms'" : "s.SSS 's'" : "S 'ms'" : "s 's'"
				);
		} else if (value == 0) return builder.appendOrNull("0 s");
		// Reached when formatDuration returned -1 after writing a date, so nothing more is
		// appended.
		return builder;
	}
	public static String formatDurationString(final long value) { return formatDurationShort(new TextBuilder(20), value).toString(); }

	/**
	 * Writes the largest nonzero unit and, when its count is under 10, the next unit too; e.g. 2
	 * days 5 hours gives "2 days 5 hours", but 12 days 5 hours gives just "12 days".
	 */
	public static TextAppender formatDurationWords(final TextAppender builder, long value) {
		value = formatDuration(builder, value);
		if (value > 0) {
			final var d = new IsoDateTime(value);
			if (d.days != 0) appendUnit(builder, d.days, " day", d.hours, " hour");
			else if (d.hours != 0) appendUnit(builder, d.hours, " hour", d.minutes, " minute");
			else if (d.minutes != 0) appendUnit(builder, d.minutes, " minute", d.seconds, " second");
			else if (d.seconds >= 10) builder.appendInt(d.seconds).appendOrNull(" seconds");
			else { d.format(builder, "s.SSS"); builder.appendOrNull(" seconds"); }
		} else if (value == 0) return builder.appendOrNull("0 seconds");
		return builder;
	}

	/**
	 * Unlike the short style, every pattern here runs down to the millis field, even when the
	 * trailing fields are zero.
	 */
	public static TextAppender formatDurationCompact(final TextAppender builder, long value) {
		value = formatDuration(builder, value);
		if (value > 0) {
			final var d = new IsoDateTime(value);
			d.format(builder,
				d.days != 0? "D'd' HH:mm:ss.SSS" : d.hours != 0? "H:mm:ss.SSS" : d.minutes != 0? "m'm' s.SSS's'" : d.seconds != 0? d.seconds < 10? "sSSS 'ms'" : "s.SSS 's'" : "S 'ms'");
		} else if (value == 0) return builder.appendOrNull("0 s");
		return builder;
	}

	/**
	 * Long.MAX_VALUE is written as "never". Any other d is compared with clock.currentTime(); e.g.
	 * d 90000 ahead of now gives "in " followed by the word form of 90000.
	 */
	public static TextAppender formatRelativeTime(final TextAppender builder, final Clock clock, final long d) {
		if (d == Long.MAX_VALUE) return builder.appendOrNull("never");
		else {
			final var now = clock.currentTime();
			final var diff = d - now;
			if (diff < 0) formatDurationWords(builder, -diff).appendOrNull(" ago");
			else if (diff > 0) formatDurationWords(builder.appendOrNull("in "), diff);
			else builder.appendOrNull("just now");
		}
		return builder;
	}

	/**
	 * Adds 's' unless a count is exactly 1. The second unit appears whenever the first count is
	 * below 10, even when it is zero, giving e.g. "1 hour 0 minutes".
	 */
	private static void appendUnit(final TextAppender builder, final int value, final String singular, final int value2, final String singular2) {
		builder.appendInt(value).appendOrNull(singular); if (value != 1) builder.appendChar('s');
		if (value < 10) { builder.appendChar(' ').appendInt(value2).appendOrNull(singular2); if (value2 != 1) builder.appendChar('s'); }
	}

	public static String formatDurationDefault(final long duration) { return formatDurationCompact(new TextBuilder(20), duration).toString(); }
}
