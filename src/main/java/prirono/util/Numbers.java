package prirono.util;

/**
 * Number text for the statistics formatter (prirono.SpeedFormatter). The compact form drops
 * trailing groups of three zeros for a suffix letter, so it never loses digits: 12000 gives "12k",
 * 3000000 gives "3M" and 12500 stays "12500".
 */
public final class Numbers {

	private static final String SUFFIXES = "kMGTPE";

	private Numbers() {}

	public static String format(long value) {
		return Long.toString(value);
	}

	public static String formatCompact(long value) {
		int n = 0;
		while (value != 0 && value % 1000 == 0 && n < SUFFIXES.length()) {
			value /= 1000;
			n++;
		}
		return n == 0 ? Long.toString(value) : Long.toString(value) + SUFFIXES.charAt(n - 1);
	}
}
