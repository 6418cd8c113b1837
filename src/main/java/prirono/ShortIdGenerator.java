package prirono;

import java.util.Random;

/**
 * Custom random generator.
 * 
 * Creates short random values, for use as e.g. Ids.
 * Values that are known header words are skipped.
 */
public final class ShortIdGenerator {
  private final boolean fixed;
  private final Random random;
  private short value;

  ShortIdGenerator(Random random) {
    this.random = random;
    this.fixed = false;
  }

  public short next() {
    // The range is -32768 to -17, so every id is negative. Known header words are redrawn.
    do
      this.value = (short) (random.nextInt(32752) + Short.MIN_VALUE);
    while (PacketTypeChecker.isKnownHeaderWord(value));
    return value;
  }

  public short current() {
    // The only constructor sets fixed to false, so this always draws a new value.
    return fixed ? value : next();
  }
}
