package prirono;

/**
 * Holds a local and a remote time as given; their order is never checked.
 */
public final class Range {
   final long local;
   final long remote;

   Range(long min, long max) {
      this.local = min;
      this.remote = max;
   }
}
