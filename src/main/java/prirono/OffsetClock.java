/*
 * Reads Time.now() plus a fixed offset; the default offset is random, masked to 58 bits so it is
 * never negative.
 */
package prirono;

public final class OffsetClock
  implements Clock {
  public final long offset;

  public OffsetClock ()  {
    this ( prirono.util.MathUtils.randomLong () & 0x03FFFFFFFFFFFFFFL );
  }

  public OffsetClock ( long offset )  {
    this.offset = offset;
  }

  @Override
  public long currentTime ()  {
    return Time.now () + offset;
  }
}
