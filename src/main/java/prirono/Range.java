package prirono;

/**
 * Holds a start and an end as given; their order is never checked.
 */
public final class Range {
   final long start;
   final long end;

   Range(long min, long max) {
      this.start = min;
      this.end = max;
   }
}
