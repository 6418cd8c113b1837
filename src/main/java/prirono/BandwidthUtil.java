package prirono;

/**
 * Functions to convert between bytes and bits.
 */
public final class BandwidthUtil {
  public static int bitsToBytesInt(long bits, long millis) {
    // Clamped so that large results don't wrap when cast to int.
    return (int) Math.min(Integer.MAX_VALUE, bitsToBytes(bits, millis));
  }
  
  public static long bitsToBytes(long bits, long millis) {
    // Example: 16000 bits and 500 ms give 1000.
    return (bits * millis) / 8000L;
  }
}
