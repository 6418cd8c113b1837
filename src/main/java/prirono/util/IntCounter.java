package prirono.util;

import prirono.MonitorLock;

/** 
 * A simple, synchronized signed 32-bit counter.
 */
public final class IntCounter extends MonitorLock {
	/**
	 * The current value. 
	 */
	private int value;

	/** 
	 * Adds the given delta to the counter and returns the new value.
	 */
	public synchronized int addAndGet(int delta) {
		// Overflow wraps as int arithmetic does: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
		value+=delta;
		return value;
	}

	/** Allocate a new counter initialized to 0 */
	public IntCounter() {
		value=0;
	}

	/** allocate a new counter with the given value */
	public IntCounter(int oldFlag) {
		value=oldFlag;
	}

	/** Retrieve the current value */
	public synchronized int get() {
		return value;
	}

	/**
	 * Sets a new value and returns the previous.
	 */
	public synchronized int getAndSet(int newValue) {
		// Read and write happen under one lock, so no update can slip between them.
		int last=value;
		value=newValue;
		return last;
	}

	/** Increment and return the new value. */
	public synchronized int incrementAndGet() {
		return ++value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
