package prirono.util;

import prirono.MonitorLock;

/** 
 * A simple, synchronized signed 64-bit counter.
 */
public final class LongCounter extends MonitorLock {
	/**
	 * The current value. 
	 */
	private long value;

	/** 
	 * Adds the given delta to the counter and returns the new value.
	 */
	public long addAndGet(long l) {
		// Locking on this acts like a synchronized method, so all updates exclude each other;
		// overflow wraps like long arithmetic.
		synchronized(this) {
			value+=l;
			return value;
		}
	}

	/** Allocate a new counter initialized to 0 */
	public LongCounter() {
		value=0;
	}

	/** allocate a new counter with the given value */
	public LongCounter(long oldFlag) {
		value=oldFlag;
	}

	/** Retrieve the current value */
	public long get() {
		synchronized(this) {
			return value;
		}
	}

	/**
	 * Sets a new value and returns the previous.
	 */
	public long getAndSet(long b) {
		synchronized(this) {
			// Both steps happen under one lock, so each previous value is handed out only once.
			final long last=value;
			value=b;
			return last;
		}
	}

	/** Increment and return the new value. */
	public long incrementAndGet() {
		synchronized(this) {
			return ++value;
		}
	}
	public String toString() {
		return String.valueOf(value);
	}
}
