package prirono.collection.util;

/**
 * Orders keys split at a separator character, part by part: parts made only of digits compare by
 * numeric value, other parts as text. A key that is a prefix of the other sorts first. Null sorts
 * first.
 */
public class CharKeyComparator implements KeyComparator
{
	private final char separator;

	CharKeyComparator(char separator)
	{
		this.separator = separator;
	}

	public int compare(Object left, Object right)
	{
		if (left == right) return 0;
		if (left == null) return -1;
		if (right == null) return 1;
		final String a = left.toString();
		final String b = right.toString();
		int i = 0, j = 0;
		while (i < a.length() && j < b.length())
		{
			int ei = a.indexOf(separator, i);
			int ej = b.indexOf(separator, j);
			if (ei < 0) ei = a.length();
			if (ej < 0) ej = b.length();
			final int r = comparePart(a.substring(i, ei), b.substring(j, ej));
			if (r != 0) return r;
			i = ei + 1;
			j = ej + 1;
		}
		return Comparators.compareInts(a.length() - i, b.length() - j);
	}

	private static int comparePart(String a, String b)
	{
		if (isNumber(a) && isNumber(b))
		{
			final String x = stripZeros(a);
			final String y = stripZeros(b);
			if (x.length() != y.length()) return x.length() < y.length() ? -1 : 1;
			return x.compareTo(y);
		}
		return a.compareTo(b);
	}

	private static boolean isNumber(String s)
	{
		if (s.length() == 0) return false;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) < '0' || s.charAt(i) > '9') return false;
		return true;
	}

	private static String stripZeros(String s)
	{
		int i = 0;
		while (i < s.length() - 1 && s.charAt(i) == '0') i++;
		return s.substring(i);
	}
}
