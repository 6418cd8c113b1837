/*
 * Small static integer helpers: ceiling division, clamping, minimum of three, unsigned comparisons
 * and byte differences, and random numbers drawn from ByteUtils' shared generator.
 */
package prirono.util;

import prirono.Log2;

public final class MathUtils {

    public static int ceilDiv(final int dividend, final int divisor) {
        // For positive operands, 7 and 3 give (7+2)/3 = 3. The sum can overflow when dividend is
        // near Integer.MAX_VALUE.
        return (dividend + divisor - 1) / divisor;
    }

    /** Really is [0, mod) exclusive! */
    public static int randomBelow(final int modulus) {
        int r = 0;
        // A non-positive modulus is logged and 0 is returned instead of letting nextInt throw.
        if (modulus <= 0) {
            Log2.log("{%]9+D" + modulus, 5, "{%]tAM");
        } else {
            r = ByteUtils.random.nextInt(modulus);
        }
        return r;
    }

    public static int clamp(final int min, final int val, final int max) {
        // If min exceeds max, min wins.
        return Math.max(min, Math.min(val, max));
    }

    public static int unsignedDiff(final byte older, final byte newer) {
        // The difference wraps modulo 256: older 250 and newer 4 give (byte)(-246) = 10.
        return unsigned((byte) (newer - older));
    }

    public static boolean isGreaterUnsigned(final int major, final int minor) {
        // Adding MIN_VALUE flips the sign bit, so a signed comparison orders the values as
        // unsigned. -1 (0xFFFFFFFF) counts as greater than 1.
        return (major + Integer.MIN_VALUE) > (minor + Integer.MIN_VALUE);
    }

    public static boolean isLessUnsigned(final int minor, final int major) {
        return (minor + Integer.MIN_VALUE) < (major + Integer.MIN_VALUE);
    }

    public static int min3(final int int1, final int int2, final int int3) {
        return Math.min(int1, Math.min(int2, int3));
    }

    public static long randomLong() {
        return ByteUtils.random.nextLong();
    }

    public static int unsigned(final byte b) {
        return b & 0xff;
    }

}
