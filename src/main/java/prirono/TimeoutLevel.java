/*
 * setLevel feeds a timeout into the RttEstimator and stores its level, ceil(timeout/50) capped at
 * 253, as the next level. The level is bumped by one if it equals the one advance last returned,
 * and advance hands out that level and remembers it. setLevelByte takes a level byte seen
 * elsewhere and feeds level*50 to the estimator only when it is new and not -1.
 */
package prirono;

import prirono.util.MathUtils;

/**
 * Encodes timeouts as byte levels in steps of 50 and feeds observed levels into an RttEstimator.
 */
public final class TimeoutLevel
{
  private RttEstimator timer;
  /**
   * -1 marks that no level is known yet.
   */
  private byte lastLevel = -1;
  private byte previousLevel = -1;
  private byte nextLevel = -1;

  public void reset()
  {
    this.timer.backoff();
  }

  public void setLevel(int timeout) {
    Assert.check(true);
    this.timer.addSample(timeout);
    // Example: timeout 120 gives ceil(120/50) = 3; 20000 gives 400, capped at 253.
    this.nextLevel = ((byte)Math.min(253, MathUtils.ceilDiv(timeout, 50)));
    // A setLevel between two advances thus never repeats the level just handed out; a capped 253
    // can become 254.
    if (this.nextLevel == this.previousLevel)
      this.nextLevel += 1;
  }

  public void setLevelByte(byte nextLevel)
  {
    if ((nextLevel != this.lastLevel) && (nextLevel != -1)) {
      // The byte is read unsigned, so -2 counts as 254 and feeds 12700; -1 means no level.
      this.timer.addSample(MathUtils.unsigned(nextLevel) * 50);
    }
    this.lastLevel = nextLevel;
  }

  public TimeoutLevel(LogOptions options, ConnectionSettings params) {
    this.timer = new RttEstimator(options, params);
  }

  public int getElapsed() {
    return this.timer.currentTimeout();
  }

  public byte advance() {
    this.previousLevel = this.nextLevel;
    return this.nextLevel;
  }
}
