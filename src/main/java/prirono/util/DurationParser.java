package prirono.util;

/**
 * <p>
 * Parses human-readable numbers and durations.
 * </p>
 * <p>
 * A number may end in a decimal multiplier (k or K = 10^3, M = 10^6, G = 10^9,
 * T = 10^12, P = 10^15, E = 10^18, Z = 10^21, Y = 10^24) or in a binary one
 * when followed by "i" (Ki = 2^10, Mi = 2^20, Gi = 2^30 and so on). A decimal
 * point may be used together with a decimal multiplier. A leading "0x" means a
 * hexadecimal number. Apostrophes may group the digits: every three digits for
 * decimal numbers and every four digits for hexadecimal numbers. If they are
 * used, they must be used throughout the number.
 * </p>
 * <p>
 * A duration consists of one or more numbers with time units, in decreasing
 * order of units, e.g. "3w 2d" or "1h30m". The last part may also be written as
 * h:m or h:m:s. A lone "0" needs no unit. Time units in milliseconds:
 * </p>
 * <ul>
 * <li>ms = 1
 * <li>s = 1000
 * <li>m = 60000
 * <li>h = 3600000
 * <li>d = 86400000
 * <li>w = 604800000
 * <li>y = 31556952000
 * </ul>
 */
public final class DurationParser {
	private static final String[] UNITS = new String[] { "ms", "s", "m", "h", "d", "w", "y" };
	private static final long[] MULTIPLIERS = new long[] { 1, 1000, 60000, 3600000, 24 * 3600000, 7 * 24 * 3600000, 31556952000L };
	public static long parseDuration(final String s) throws ParseException2 {
		long sum = 0;
		final String a = s.trim();
		// The sign applies to the whole sum: "-1h 30m" gives -5400000.
		final boolean neg = a.startsWith("-");
		String[] p = PropertyDump.split(neg ? a.substring(1) : a, ' ', false);
		if (p.length == 1 && p[0].equals("0")) return 0;
		// Starting past the last unit allows any first unit; each later unit must be strictly
		// smaller.
		int last = UNITS.length;
		String lastM = "*";
		for (int ix = 0; ix < p.length;) {
			String cur = p[ix];
			// Support the case when the last entry contains a colon
			if (ix == p.length - 1 && cur.indexOf(':') > 0) {
				// "2d 1:30" becomes 2d, 1h, 30m; earlier parts stay summed, and their units must
				// be larger than hours.
				p = PropertyDump.split(cur, ':', true);
				p[0] += "h";
				p[1] += "m";
				if (p.length > 2) p[2] += "s";
				ix = 0;
				cur = p[ix];
			}
			// Support for entries of the form "10 m" instead of "10m"
			if (Character.isDigit(cur.charAt(cur.length() - 1)) && ix + 1 < p.length && !Character.isDigit(p[ix + 1].charAt(0))) {
				cur += p[++ix];
			}
			int unitIndex = 0;
			// Units are tried in array order, so "ms" matches "5ms" before "s" or "m" can.
			for (;; unitIndex++) {
				if (unitIndex == UNITS.length) throw new ParseException2("'" + cur + "' does not specify a time unit");
				final String u = UNITS[unitIndex];
				if (cur.endsWith(u)) {
					if (unitIndex >= last) throw new ParseException2(lastM + " and " + cur + " are in the wrong order");
					final String numStr = cur.substring(0, cur.length() - u.length());
					// The number may carry a decimal point: "1.5h" gives digits "1'5" with scale
					// -1, and toLong turns 3600000 into 360000, giving 5400000.
					final DurationParser dp = new DurationParser(numStr, false);
					sum += dp.toLong(MULTIPLIERS[unitIndex]);
					ix++;
					break;
				}
			}
			lastM = cur;
			last = unitIndex;
		}
		return neg ? -sum : sum;
	}

	public static int parseInt(String s) throws ParseException2 {
		return new DurationParser(s, false).toInt();
	}

	private static int unitIndex(final char c) {
		// K and k both give 1; a character not in the list gives 0, meaning no suffix.
		int ix = "KkMGTPEZY".indexOf(c);
		if (ix < 0)
			ix = 0;
		else if (ix == 0) ix = 1;
		return ix;
	}

	public static long parseLong(String s) throws ParseException2 {
		return new DurationParser(s, false).toLong(1);
	}

	final boolean negative;
	final int radix;
	final int limit; // Values at or above this limit overflow 32 bits when multiplied by radix
	final int scale; // Decimal exponent, or 100 plus a binary exponent
	final String digits;

	private DurationParser(String s, boolean seconds) throws ParseException2 {
		if (s == null) throw new ParseException2("null string");
		s = s.trim();
		negative = s.startsWith("-");
		if (negative) {
			s = s.substring(1).trim();
		}
		int unit;
		boolean underscores = s.indexOf('\'') >= 0;
		int delim = 256;
		int decPoint = -1;
		if (s.startsWith("0x") || s.startsWith("0X")) {
			radix = 16;
			limit = 268435456;
			delim = 5;
			unit = 0;
			s = s.substring(2);
		} else if (seconds && s.startsWith("0")) {
			radix = 8;
			limit = 536870912;
			delim = 100;
			unit = 0;
		} else {
			radix = 10;
			limit = 429496730;
			final int size = s.length();
			if (size == 0)
				throw new ParseException2("Empty string");
			else if (size == 1 || seconds)
				unit = 0;
			else {
				final char sizeChar = s.charAt(size - 1);
				if (sizeChar == 'i' && size >= 3) {
					// Ki gives scale 110, a shift by 10; Mi gives 120.
					unit = 100 + ((unitIndex(s.charAt(size - 2)) * 10));
					delim = 4;
					if (unit != 100)
						s = s.substring(0, size - 2).trim();
				} else {
					delim = 4;
					// k gives scale 3 and M gives 6, so "5M" is 5 with scale 6.
					unit = unitIndex(sizeChar) * 3;
					if (unit != 0)
						s = s.substring(0, size - 1).trim();
					// When handing a decimal point, we must move it to the end of the
					// string
					decPoint = s.indexOf('.');
					if (decPoint >= 0) {
						final String decimals = s.substring(decPoint + 1);
						for(int a=0;a<decimals.length();a++) 
							if (Character.isDigit(decimals.charAt(a))) unit--;
						// The point becomes an apostrophe at decPos, so the grouping check below
						// accepts it.
						s = s.substring(0, decPoint) + "'" + decimals;
					}
				}
			}
		}
		// Without any apostrophe, the check below demands none.
		if (seconds || !underscores)
			delim = 256;
		int size = s.length();
		int decPos = decPoint < 0 ? size : decPoint;
		// An apostrophe must stand exactly every delim characters back from the end or the point:
		// "1'000'000" passes, "10'00" fails.
		for (int a = 1; a < size; a++)
			if (((decPos - a) % delim == 0) != (s.charAt(a) == '\''))
				throw new ParseException2("Missing or misplaced apostrophe");
		scale = unit;
		digits = s;
	}

	long toLong(long suffixMultiplier) throws ParseException2 {
		long l = 0; // l is POSITIVE
		// For hex the bound is 2^60, so sixteen digits fill all 64 bits and "0xFFFFFFFFFFFFFFFF"
		// comes out as -1; only decimal rejects a negative result.
		final long baseLimit = radix == 10 ? 1844674407370955162L : (long) limit << 32;
		for (int a = 0; a < digits.length(); a++) {
			final char c = digits.charAt(a);
			if (c == '\'') continue;
			int v = Character.digit(c, radix);
			if (v < 0) throw new ParseException2("'" + c + "' is not a valid digit");
			if (l < 0 || l >= baseLimit) throw new ParseException2("Value is too large for a long");
			l = l * radix + v;
		}
		// Apply unit corrections
		if (scale >= 100) {
			final int shiftFactor = scale - 100;
			if (shiftFactor > 63) throw new ParseException2("Binary suffix too large for a long");
			final long ni = l << shiftFactor;
			if (l != ni >>> shiftFactor) throw new ParseException2("Scaled value is too large for a long");
			l = ni;
		} else if (scale > 0) {
			for (int a = 0; a < scale; a++) {
				if (l < 0 || l > 1317624576693539401L) throw new ParseException2("Scaled value is too large for a long");
				l *= 10;
			}
		} else if (scale < 0) {
			for (int a = 0; a > scale; a--) {
				// Decimal places are taken from the suffix multiplier while it ends in zero, which
				// keeps precision; only after that is l truncated.
				if (suffixMultiplier != 1 && (suffixMultiplier % 10 == 0)) {
					suffixMultiplier /= 10;
				} else
					l /= 10;
			}
		}
		// Apply suffix multiplier
		if (l == 0) {
			// Simple zero
		} else {
			// Check the multiplier
			if (suffixMultiplier != 1) {
				// l is nonzero here, so dividing back detects an overflowing product.
				long l2 = l * suffixMultiplier;
				if (l2 / l != suffixMultiplier) throw new ParseException2("Scaled value is too large for a long");
				l = l2;
			}
			if (negative) {
				// A magnitude that wrapped negative turns positive here and is rejected; 2^63
				// wraps to Long.MIN_VALUE and stays, so "-9223372036854775808" parses.
				l = -l;
				if (l > 0) throw new ParseException2("Too negative to fit in a long");
			} else {
				if (l < 0 && radix == 10) throw new ParseException2("Too large to fit in a signed long");
			}
		}
		return l;
	}

	int toInt() throws ParseException2 {
		int i = 0;
		for (int a = 0; a < digits.length(); a++) {
			final char c = digits.charAt(a);
			if (c == '\'') continue;
			final int v = Character.digit(c, radix);
			if (v < 0)
				throw new ParseException2("'" + c + "' is not a valid digit");
			else if (i < 0 || i >= limit)
				throw new ParseException2("Value is too large for an int");
			i = i * radix + v;
		}
		if (scale >= 100) {
			final int shiftFactor = scale - 100;
			if (shiftFactor > 31) throw new ParseException2("Binary suffix too large for an int");
			final int ni = i << shiftFactor;
			if (i != ni >>> shiftFactor) throw new ParseException2("Scaled value is too large for an int");
			i = ni;
		} else if (scale > 0) {
			for (int a = 0; a < scale; a++) {
				if (i < 0 || i > 306783378) throw new ParseException2("Scaled value is too large for an int");
				i *= 10;
			}
		} else if (scale < 0) {
			// Unlike toLong, decimal places are simply truncated: "1.5" gives 1.
			for (int a = 0; a > scale; a--)
				i /= 10;
		}
		if (negative) {
			i = -i;
			if (i > 0) throw new ParseException2("Too negative to fit in an int");
		} else {
			if (i < 0 && radix == 10) throw new ParseException2("Too large to fit in a signed int");
		}
		return i;
	}
}
