/*
 * Counts bytes added over roughly the last 4096 clock units using a ring of 32 buckets, with total
 * kept as their running sum. addBytes must run on the clock's thread; it slides the window to the
 * current time under the lock, then adds to the current bucket.
 */
package prirono;

public final class SlidingWindowCounter extends Tracker {
	private final Connection2 clock;
	private final long[] buckets;
	private final Tracker lock = Tracker.create("{%]iBl");
	private long total;
	private long windowStart;
	private int currentIndex;

	public void addBytes(long delta) {
		this.clock.checkThread();
		synchronized (this.lock) {
			this.advanceWindow(this.clock.currentTime());
			this.buckets[this.currentIndex] += delta;
			this.total += delta;
		}
	}

	// 32 buckets of 128 time units each; total is the sum over all buckets.
	private void advanceWindow(long now) {
		if (now >= this.windowStart) {
			// A gap of 4096 (32*128) or more leaves every bucket stale, so all are cleared and
			// windowStart moves to the next multiple of 128: now 1000 gives 1024.
			if (now >= this.windowStart + 4096L) {
				this.total = 0L;
				for (int i = 0; i < this.buckets.length; ++i) {
					this.buckets[i] = 0L;
				}

				this.windowStart = now + 128L - 1L & -128L;
			} else {
				// Each bucket reused as the window slides is subtracted from total before it is
				// zeroed, so total keeps matching the sum of the buckets.
				while (now >= this.windowStart) {
					this.currentIndex = this.currentIndex + 1 & 31;
					this.total -= this.buckets[this.currentIndex];
					this.buckets[this.currentIndex] = 0L;
					this.windowStart += 128L;
				}

			}
		}
	}

	public SlidingWindowCounter(Connection2 clock) {
		this.clock = clock;
		// windowStart starts at the first multiple of 128 at or after the clock reading.
		this.windowStart = clock.readClock() + 128L - 1L & -128L;
		this.buckets = new long[32];
		this.currentIndex = 0;
	}

}
