/*
 * Flipping both sign bits makes the signed comparison order ints as unsigned, so -1 ranks highest.
 */
package prirono.util;

public final class UnsignedInts {
	public static boolean unsignedLess(int a,int b) {
		final int neg=0x80000000;
		return (a ^ neg) < (b ^ neg);
	}
}
