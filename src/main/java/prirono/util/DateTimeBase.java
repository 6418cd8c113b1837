package prirono.util;

/**
 * A point in time, split into calendar fields for a zone given as an offset in minutes east of
 * UTC. The fields days, hours, minutes, seconds and millis also read as the parts of a duration
 * when the time is taken as one and the offset is 0.
 */
public class DateTimeBase {

	public static final String[] MONTHS = { "", "January", "February", "March", "April", "May", "June", "July", "August",
			"September", "October", "November", "December" };

	/** Index 0 is Sunday. */
	public static final String[] WEEKDAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	private static final long DAY = 86400000L;

	/** Milliseconds since 1970-01-01 UTC. */
	public final long time;
	/** Minutes east of UTC that the fields are given in. */
	public final int zoneOffset;
	public final int year, month, day, weekday;
	/** Whole days since 1970-01-01 in the zone. */
	public final int days;
	public final int hours, minutes, seconds, millis;

	public DateTimeBase(long time, int zoneOffset) {
		this.time = time;
		this.zoneOffset = zoneOffset;
		final long local = time + zoneOffset * 60000L;
		final long dayNumber = Math.floorDiv(local, DAY);
		int ms = (int) Math.floorMod(local, DAY);
		days = (int) dayNumber;
		millis = ms % 1000;
		ms /= 1000;
		seconds = ms % 60;
		ms /= 60;
		minutes = ms % 60;
		hours = ms / 60;
		weekday = (int) Math.floorMod(dayNumber + 4, 7L);
		// civil date from the day number
		final long z = dayNumber + 719468;
		final long era = Math.floorDiv(z, 146097L);
		final long doe = z - era * 146097;
		final long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
		final long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
		final long mp = (5 * doy + 2) / 153;
		day = (int) (doy - (153 * mp + 2) / 5 + 1);
		month = (int) (mp < 10 ? mp + 3 : mp - 9);
		year = (int) (yoe + era * 400 + (month <= 2 ? 1 : 0));
	}

	/**
	 * The date that the parser read. A text that names no zone is taken in zoneOffset, and the
	 * fields are given in zoneOffset.
	 */
	protected DateTimeBase(DateParser p, int zoneOffset) throws ParseException2 {
		this(toTime(p, zoneOffset), zoneOffset);
	}

	private static long toTime(DateParser p, int zoneOffset) throws ParseException2 {
		if (p.year == 0 || p.month == 0 || p.day == 0) throw new ParseException2("No complete date in '" + p.input + "'");
		if (p.month > 12 || p.day > 31 || p.hour > 24 || p.minute > 59 || p.second > 60)
			throw new ParseException2("Date out of range in '" + p.input + "'");
		final long y = p.month <= 2 ? p.year - 1 : p.year;
		final long era = Math.floorDiv(y, 400L);
		final long yoe = y - era * 400;
		final long mp = p.month > 2 ? p.month - 3 : p.month + 9;
		final long doy = (153 * mp + 2) / 5 + p.day - 1;
		final long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		final long dayNumber = era * 146097 + doe - 719468;
		final int offset = p.timezone != null ? p.timezoneOffset : zoneOffset;
		return dayNumber * DAY + Math.max(p.hour, 0) * 3600000L + Math.max(p.minute, 0) * 60000L + Math.max(p.second, 0) * 1000L
				+ Math.max(p.fraction, 0) - offset * 60000L;
	}

	/**
	 * Parses a date in one of the usual text forms (HTTP, ISO 8601, day.month.year, ...).
	 * zoneOffset is the zone of a text that names none, and the zone of the result.
	 */
	public static DateTimeBase parse(String s, int zoneOffset) throws ParseException2 {
		return new DateTimeBase(new DateParser(s), zoneOffset);
	}

	/**
	 * The offset, in minutes, that ends the token as "+hh:mm", "+hhmm" or "+hh" (or with '-'),
	 * after a time or standing alone; Integer.MIN_VALUE when there is none.
	 */
	static int parseOffset(String s) {
		final int at = Math.max(s.lastIndexOf('-'), s.lastIndexOf('+'));
		if (at < 0) return Integer.MIN_VALUE;
		final String before = s.substring(0, at);
		if (at > 0 && before.indexOf(':') < 0 && before.indexOf('T') < 0) return Integer.MIN_VALUE;
		final int minutes = parseHoursMinutes(s.substring(at + 1));
		if (minutes == Integer.MIN_VALUE) return minutes;
		return s.charAt(at) == '-' ? -minutes : minutes;
	}

	private static int parseHoursMinutes(String t) {
		if (t.length() == 5 && t.charAt(2) == ':') t = t.substring(0, 2) + t.substring(3);
		if (t.length() != 2 && t.length() != 4) return Integer.MIN_VALUE;
		for (int i = 0; i < t.length(); i++)
			if (!Character.isDigit(t.charAt(i))) return Integer.MIN_VALUE;
		final int h = Integer.parseInt(t.substring(0, 2));
		final int m = t.length() == 4 ? Integer.parseInt(t.substring(2)) : 0;
		if (h > 23 || m > 59) return Integer.MIN_VALUE;
		return h * 60 + m;
	}

	private static final String[] ZONES = { "Z", "UT", "UTC", "GMT", "WET", "BST", "CET", "CEST", "EET", "EEST", "EST", "EDT", "CST", "CDT",
			"MST", "MDT", "PST", "PDT" };
	private static final int[] ZONE_OFFSETS = { 0, 0, 0, 0, 0, 60, 60, 120, 120, 180, -300, -240, -360, -300, -420, -360, -480, -420 };

	/**
	 * The offset, in minutes, of a zone name such as "GMT", "PST" or "UTC+01:00".
	 */
	static int timezoneOffset(String name) throws ParseException2 {
		final String upper = name.toUpperCase();
		for (int i = 0; i < ZONES.length; i++) {
			if (upper.equals(ZONES[i])) return ZONE_OFFSETS[i];
			if (upper.startsWith(ZONES[i]) && ZONE_OFFSETS[i] == 0 && i > 0) {
				final String rest = upper.substring(ZONES[i].length());
				final int minutes = rest.length() > 1 ? parseHoursMinutes(rest.substring(1)) : Integer.MIN_VALUE;
				if (minutes != Integer.MIN_VALUE && (rest.charAt(0) == '+' || rest.charAt(0) == '-'))
					return rest.charAt(0) == '-' ? -minutes : minutes;
			}
		}
		throw new ParseException2("Unknown word '" + name + "' in a date");
	}

	/**
	 * The pattern that toString() uses.
	 */
	protected String pattern() {
		return "EEE, dd MMM yyyy HH:mm:ss z";
	}

	public final String format(String pattern) {
		return format(new TextBuilder(pattern.length() + 8), pattern).toString();
	}

	/**
	 * Writes the fields by a pattern: y year, M month (MMM name), d day of month, D days since 1970,
	 * E weekday name, H hours, m minutes, s seconds, S milliseconds, z zone; a run of n letters pads
	 * numbers to n digits; text in single quotes is written as it is, and '' gives a quote.
	 */
	public final TextAppender format(TextAppender out, String pattern) {
		int i = 0;
		final int n = pattern.length();
		while (i < n) {
			final char c = pattern.charAt(i);
			if (c == '\'') {
				int end = pattern.indexOf('\'', i + 1);
				if (end < 0) end = n;
				if (end == i + 1) out.appendChar('\'');
				else out.appendRange(pattern, i + 1, end);
				i = end + 1;
				continue;
			}
			int j = i + 1;
			while (j < n && pattern.charAt(j) == c) j++;
			final int count = j - i;
			switch (c) {
			case 'y':
				appendPadded(out, count == 2 ? Math.floorMod(year, 100) : year, count);
				break;
			case 'M':
				if (count >= 4) out.appendOrNull(MONTHS[month]);
				else if (count == 3) out.appendRange(MONTHS[month], 0, 3);
				else appendPadded(out, month, count);
				break;
			case 'd':
				appendPadded(out, day, count);
				break;
			case 'D':
				appendPadded(out, days, count);
				break;
			case 'E':
				if (count >= 4) out.appendOrNull(WEEKDAYS[weekday]);
				else out.appendRange(WEEKDAYS[weekday], 0, 3);
				break;
			case 'H':
				appendPadded(out, hours, count);
				break;
			case 'm':
				appendPadded(out, minutes, count);
				break;
			case 's':
				appendPadded(out, seconds, count);
				break;
			case 'S':
				appendPadded(out, millis, count);
				break;
			case 'z':
				appendZone(out);
				break;
			default:
				for (int k = 0; k < count; k++) out.appendChar(c);
			}
			i = j;
		}
		return out;
	}

	private static void appendPadded(TextAppender out, int value, int width) {
		if (value < 0) {
			out.appendChar('-');
			value = -value;
		}
		final String digits = Integer.toString(value);
		for (int k = digits.length(); k < width; k++) out.appendChar('0');
		out.appendOrNull(digits);
	}

	private void appendZone(TextAppender out) {
		if (zoneOffset == 0) {
			out.appendOrNull("UTC");
			return;
		}
		final int abs = Math.abs(zoneOffset);
		out.appendChar(zoneOffset < 0 ? '-' : '+');
		appendPadded(out, abs / 60, 2);
		appendPadded(out, abs % 60, 2);
	}

	public String toString() {
		return format(pattern());
	}
}
