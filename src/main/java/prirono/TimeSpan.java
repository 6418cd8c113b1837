/*
 * Timestamped value that records a start time, an end time and an interval.
 */
package prirono;

public final class TimeSpan extends TimestampedValue {
   public final long startTime;
   public final long endTime;
   public final long interval;

   @Override
   public String toString() {
      // Formats the interval together with the timestamp narrowed to an int.
      return SpeedFormatter.format(interval, (int)timestamp);
   }

   public TimeSpan(long timestamp, long startTime, long endTime, long interval) {
      super(timestamp);
      this.startTime = startTime;
      this.endTime = endTime;
      this.interval = interval;
   }
}
