package prirono.util;

import java.util.Locale;

/**
 * Amount text for the statistics formatter (prirono.SpeedFormatter). The full form groups the
 * digits by threes, so 1234567 gives "1,234,567". The compact form keeps three significant digits
 * before a suffix letter: 1234567 gives "1.23M", 45600 gives "45.6k" and 999 stays "999".
 */
public final class Amounts {

	private static final String SUFFIXES = "kMGTPE";

	private Amounts() {}

	public static String format(long value) {
		StringBuilder text = new StringBuilder(Long.toString(value));
		int first = value < 0 ? 1 : 0;
		for (int i = text.length() - 3; i > first; i -= 3) {
			text.insert(i, ',');
		}
		return text.toString();
	}

	public static String formatCompact(long value) {
		if (value > -1000 && value < 1000) {
			return Long.toString(value);
		}
		double v = Math.abs((double) value);
		int n = 0;
		// 999.5 and up would round to 1000, so it moves to the next suffix as 1.00.
		while (v >= 999.5 && n < SUFFIXES.length()) {
			v /= 1000;
			n++;
		}
		String digits = String.format(Locale.ROOT, v >= 99.95 ? "%.0f" : v >= 9.995 ? "%.1f" : "%.2f", v);
		return (value < 0 ? "-" : "") + digits + SUFFIXES.charAt(n - 1);
	}
}
