/*
 * Parses a free-form date string into separate fields. The constructor splits the input at
 * whitespace and commas, and parseToken classifies each token in turn. A token may be a timezone
 * suffix, a dashed date, an ISO-8601 basic timestamp, a run of delimited numbers, or a month or
 * weekday name; anything else is taken as a timezone name. Each field setter throws
 * ParseException2 if its field is already set. The parts array is scratch space shared by
 * parseToken, parseIso8601 and matchPattern.
 */
package prirono.util;

public final class DateParser {
	/**
	 * Unset markers are 0 for year, month and day, -1 for the time fields and weekday, and null
	 * for the names; the setters test these to catch duplicates.
	 */
	int timezoneOffset, year, month = 0, day = 0, hour = -1, minute = -1, second = -1, fraction = -1, weekday = -1;
	String weekdayName = null, timezone = null; 
	private final int[] parts = new int[7]; 
	final String input;

	void setDay(final int day) throws ParseException2 {
		if (this.day != 0) throw new ParseException2("Double date in '" + input + "': " + this.day + " and " + day);
		this.day = day;
	}

	/**
	 * E.g. "Tue, 3 Mar" yields the tokens "Tue", "3" and "Mar": one trailing comma is dropped, and
	 * a lone comma is skipped.
	 */
	DateParser(final String s) throws ParseException2 {
		this.input = s;
		var start = 0;
		while (start < s.length()) {
			int end = start + 1;
			if (s.charAt(start) <= ' ') { start = end; continue; }

			while (end < s.length() && s.charAt(end) > ' ') end++;
			if (s.charAt(end - 1) == ',') {
				if (end - 1 == start) { start = end; continue; }
				end--;
			}
			parseToken(s.substring(start, end));
			start = end;
		}
	}

	void setWeekday(final int weekday, final String token) throws ParseException2 {
		if (this.weekdayName != null) throw new ParseException2("Double weekday in '" + input + "': " + this.weekdayName + " and " + token);
		this.weekday = weekday;
		this.weekdayName = token;
	}

	void parseToken(String s) throws ParseException2 {
		// Strips enclosing parentheses, so "(UTC)" becomes "UTC".
		if (s.charAt(0) == '(' && s.indexOf(')') == s.length() - 1) s = s.substring(1, s.length() - 1);
		// Only tokens longer than five characters are checked for a trailing zone, so a bare
		// 5-character offset reaches the final timezone lookup instead.
		if (s.length() > 5) {
			int end = s.length();
			// A trailing Z after a digit sets offset 0; e.g. "12:00Z" leaves "12:00" to parse.
			if (s.charAt(end - 1) == 'Z' && Character.isDigit(s.charAt(end - 2))) { setTimezone(0, "Z"); s = s.substring(0, --end); } else {
				final int tzOffset = DateTimeBase.parseOffset(s);
				if (tzOffset != Integer.MIN_VALUE) {
					// The offset starts at the last sign, so "10:00+0200" would leave "10:00". A
					// token that is only an offset ends here.
					final int offsetStart = Math.max(s.lastIndexOf('-'), s.lastIndexOf('+'));
					setTimezone(tzOffset, s.substring(offsetStart));
					if ((s = s.substring(0, offsetStart)).isEmpty()) return;
				}
			}
		}

		if (Character.isDigit(s.charAt(0))) {
			if (s.indexOf('-') >= 0) {
				var splitAt = s.indexOf('T');
				if (splitAt <= 0 || splitAt >= s.length() - 1 || !Character.isDigit(s.charAt(splitAt - 1)) || !Character.isDigit(s.charAt(splitAt + 1))) {
					final var split = PropertyDump.split(s, '-', false);
					// Handles forms such as "05-Mar-2021" or "2021-Mar-05"; the middle part is
					// then parsed on its own, normally as a month name.
					if (split.length == 3 && !Character.isDigit(split[1].charAt(0))) {
						try {
							int n1 = Integer.parseInt(split[0]), n2 = Integer.parseInt(split[2]);
							// The first number is the year when it has more than two digits, is 0
							// or is above 31, or when it has two digits and the last part has one.
							// E.g. "21-Mar-5" gives year 2021 and day 5.
							if (split[0].length() > 2 || split[0].length() == 2 && split[2].length() == 1 || n1 == 0 || n1 > 31) { setYear(n1, split[0].length()); setDay(n2); }
							else { setDay(n1); setYear(n2, split[2].length()); }

							parseToken(split[1]);
							return;
						} catch (final NumberFormatException ignore) { }
					}

					// If any part holds a character other than a digit or '/', each part is parsed
					// as its own token.
					for (int i = 0; i < split.length; i++) for (int j = 0; j < split[i].length(); j++) if (!Character.isDigit(split[i].charAt(j)) && split[i].charAt(j) != '/') {
						for (int k = 0; k < split.length; k++) parseToken(split[k]);
						return;
					}
				}
			}
			if (parseIso8601(s)) return;

			// scan up to seven numbers and the delimiters between them
			int state = 0, nDigits = 0;
			char delimiter = 0;
			parts[0] = 0;
			int i = 0;
			scan: for (; i < s.length(); i++) {
				final char c = s.charAt(i);
				if (Character.isDigit(c)) {
					// After a '.', only the first three digits accumulate, while nDigits keeps
					// counting.
					if (delimiter != '.' || nDigits < 3) parts[state] = Character.digit(c, 10) + parts[state] * 10;
					nDigits++;
					continue;
				}

				// A delimiter ends the scan if no digits precede it, or if it differs from the
				// previous one. The allowed changes are '-' to 'T' after the day, 'T' to ':' after
				// the hour, '/' to '-' after the first number, and ':' to '.'.
				if (nDigits == 0 // only delimiters for next number?
						|| state != 0 && delimiter != c && !(delimiter == '-' && state == 2 && c == 'T')
						&& !(delimiter == 'T' && state == 3 && c == ':') && !(delimiter == '/' && state == 1 && c == '-') && !(delimiter == ':' && c == '.')) break scan;

				delimiter = c;
				state++;
				if (state == parts.length) break scan;
				parts[state] = 0;
				nDigits = 0;
			}

			if (i < s.length() || nDigits == 0) { } // scan stopped early or ended on a delimiter
			else if (state == 0) {
				// A lone number up to 31 is a day, and a larger one is a year; a zero falls
				// through to the timezone lookup.
				if (parts[0] <= 0) { }
				else if (parts[0] <= 31) { setDay(parts[0]); return; }
				else { setYear(parts[0], nDigits); return; }
			} else if (matchPattern(0, state, delimiter, nDigits)) return;
			else if (state == 2 && nDigits == 4) { // day.month.year or month/day/year
				setYear(parts[2], nDigits);
				if (delimiter == '/') { setMonth(parts[0]); setDay(parts[1]); } else { setDay(parts[0]); setMonth(parts[1]); }
				return;
			} else if (parts[0] >= 1000 && state >= 2 || state >= 4) { // year first, optionally followed by the time
				setYear(parts[0], 4);
				setMonth(parts[1]);
				setDay(parts[2]);
				if (state == 2 || matchPattern(3, state, delimiter, nDigits)) return;
			}
		} else {
			var token = String.valueOf(Character.toUpperCase(s.charAt(0))) + PropertyDump.lowerCase(s.substring(1));
			if (token.length() >= 3) for (var i = 1; i <= 12; i++) if (DateTimeBase.MONTHS[i].startsWith(token)) { setMonth(i); return; }
			if (token.length() >= 2) for (var i = 0; i < 7; i++) if (DateTimeBase.WEEKDAYS[i].startsWith(token)) { setWeekday(i, s); return; }
		}

		setTimezone(DateTimeBase.timezoneOffset(s), s);
	}

	private boolean parseIso8601(final String s) throws ParseException2 {
		final var len = s.length();
		// Accepts forms like "20210305T1030" (13 characters) or "20210305T103000.5" (17
		// characters).
		if ((len == 13 || len == 15 || len >= 17 && len <= 19) && s.charAt(8) == 'T' && (len <= 15 || s.charAt(15) == '.')) {
			for (int l = 0; l < s.length(); l++) if (!Character.isDigit(s.charAt(l)) && l != 8 && l != 15) return false;

			var pos = 0;
			int numbers = 0, nbits = 0;
			// Reads a 4-digit year, then 2-digit fields, skipping index 8 and 15; the last field
			// takes the rest. "20210305T103000.5" gives 2021, 3, 5, 10, 30, 0, 5 with nbits 1, so
			// the fraction becomes 500.
			for (; pos != len; pos += nbits) {
				if (pos == 8 || pos == 15) pos++;
				parts[numbers++] = Integer.parseInt(s.substring(pos, pos + (nbits = pos == 0 ? 4 : pos < 16 ? 2 : len - pos)));
			}

			setYear(parts[0], 4);
			setMonth(parts[1]);
			setDay(parts[2]);
			matchPattern(3, numbers - 1, '.', nbits); // determine hour, minute, second and fraction
			return true;
		}
		return false;
	}

	private boolean matchPattern(final int s, final int state, final char delimiter, final int nDigits) throws ParseException2 {
		// Needs two to four numbers starting at parts[s], with an hour of at most 24. A fraction
		// needs '.' as the last delimiter and at most three digits, and is scaled to thousandths.
		if (parts[s] <= 24 && s < state && state <= s + 3) {
			if (state == s + 3) {
				if (delimiter != '.' || nDigits > 3) return false;

				fraction = parts[state];
				for (int i = nDigits; i < 3; i++) fraction *= 10;
			} else if (delimiter != ':' && delimiter != '.') return false;

			setHour(parts[s]);
			minute = parts[s + 1];
			if (state >= s + 2) second = parts[s + 2];
			return true;
		}
		return false;
	}

	void setMonth(final int month) throws ParseException2 {
		if (this.month != 0) throw new ParseException2("Double month in '" + input + "': " + this.month + " and " + month);
		this.month = month;
	}

	void setYear(int year, final int nDigits) throws ParseException2 {
		if (this.year != 0) throw new ParseException2("Double year in '" + input + "': " + this.year + " and " + year);
		// Two-digit years fall in 1960–2059; e.g. 59 gives 2059 and 60 gives 1960.
		if (nDigits == 2 && year < 100) { year += 1900; if (year < 1960) year += 100; }
		this.year = year;
	}

	void setTimezone(final int timezoneOffset, final String timezone) throws ParseException2 {
		if (this.timezone != null) throw new ParseException2("Double timezone in '" + input + "': " + this.timezone + " and " + timezone);
		this.timezoneOffset = timezoneOffset; this.timezone = timezone;
	}

	void setHour(final int hour) throws ParseException2 {
		if (this.hour >= 0) throw new ParseException2("Double hour in '" + input + "': " + this.hour + " and " + hour);
		this.hour = hour;
	}
}
