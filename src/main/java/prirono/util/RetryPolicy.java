package prirono.util;

import prirono.Time;

/** A policy for when to retry a given event. Non-thread-safe. */
public final class RetryPolicy implements Tag {
	
	// -------- Fields --------

	private final int intervalMillis, maxAttempts;
	/**
	 * -1 means no attempt since reset, so the next shouldRetry starts a new window.
	 */
	private long lastAttempt = -1;
	private int attempts;

	// -------- Construction --------

	/**
	 * @param _intervalMillis Minimum time since the first attempt before a retry is approved.
	 * @param _maxAttempts Minimum number of attempts since the last reset before a retry is approved.
	 */
	public RetryPolicy(final int _intervalMillis, final int _maxAttempts) { intervalMillis = _intervalMillis; maxAttempts = _maxAttempts; }

	// -------- Methods --------

	public void reset() { lastAttempt = -1; }
	/**
	 * Counts an attempt and returns true iff enough attempts were made and enough time has passed since the first one.
	 */
	public boolean shouldRetry() {
		if (lastAttempt == -1) { lastAttempt = Time.currentTime(); attempts = 1; } else attempts++;

		// Approves only once attempts reach maxAttempts and intervalMillis have passed since the
		// first attempt. With (1000, 3), the third call at least 1000 ms after the first returns
		// true. Attempts keep counting after approval.
		return attempts < maxAttempts || lastAttempt + intervalMillis > Time.currentTime() ? false : true;
	}
}
