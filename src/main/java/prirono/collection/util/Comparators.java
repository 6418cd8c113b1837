package prirono.collection.util;

import prirono.util.UnsignedInts;

/** A repository of commonly-used comparison operators.
 */

public final class Comparators {
	//****************************************************************************************
	// RESOURCES
	//****************************************************************************************

	public static final KeyComparator ascending = new AscendingComparator();

	public static final KeyComparator byLong = new LongComparator();

	public static final KeyComparator byKey = new StringComparator();

	public static final KeyComparator byValue = new ToStringComparator();

	public static final KeyComparator byCharKey = new CharKeyComparator('_');

	//****************************************************************************************
	// OPERATIONS
	//****************************************************************************************

	/** Compares two longs as values, avoiding the overflow that subtraction may cause. */
	public static int compareLongs(long first, long second) {
		// Subtraction could overflow: Long.MAX_VALUE - (-1) wraps to a negative number.
		return (first < second) ? -1 : (first > second) ? 1 : 0;
	}

	/** Compares two strings ignoring case; null sorts first. */
	public static final int compareIgnoreCase(String name, String key) {

		// Also covers two nulls, which compare equal.
		if (name == key) return 0;

		// Null case
		if (name == null) return -1;
		if (key == null) return 1;

		int length = Math.min(name.length(), key.length());
		for (int i = 0; i < length; i++) {
			char one = name.charAt(i);
			char two = key .charAt(i);
			// Characters are equal if either their lower-case or their upper-case forms match;
			// otherwise the upper-case difference decides.
			if (one != two)
				if (Character.toLowerCase(one) !=  Character.toLowerCase(two))
					if (Character.toUpperCase(one) !=  Character.toUpperCase(two))
						return Character.toUpperCase(one) - Character.toUpperCase(two);
		}

		// When one string is a prefix of the other, the shorter sorts first, so "ab" against "ABC"
		// gives -1.
		return (name.length() - key.length());
	}

	/** Compares two ints as unsigned values. */
	public static int compareUnsigned(int x, int y) {
		return (UnsignedInts.unsignedLess(x, y)) ? -1 : (UnsignedInts.unsignedLess(y, x)) ? 1 : 0;
	}

	/** The order test for ints is -1 or 0 or 1, as per the <i>Comparable</i> interface. */
	public static int compareInts(int number1, int number2) {
		return (number1 < number2) ? -1 : (number1 > number2) ? 1 : 0;
	}
}
