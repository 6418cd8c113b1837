package prirono.util;

import prirono.MonitorLock;

/** 
 * A synchronized boolean flag that may be shared by several threads.
 */
public final class SyncFlag extends MonitorLock {
	/**
	 * The current setting of this flag. 
	 */
	private boolean flag;

	public synchronized boolean get() {
		return flag;
	}

	/**
	 * Sets a new flag setting and returns the previous.
	 */
	public synchronized boolean getAndSet(boolean b) {
		// Read and write happen under one lock, so two threads swapping at once never see the same
		// previous value.
		boolean last=flag;
		flag=b;
		return last;
	}

	/**
	 * The flag read as an on/off switch; same as get.
	 */
	public synchronized boolean isEnabled() {
		return flag;
	}

	/**
	 * Turns the switch on or off.
	 */
	public synchronized void setEnabled(boolean b) {
		flag=b;
	}

	/**
	 * Allocates a new SyncFlag with the given starting value. */
	public SyncFlag(boolean oldFlag) {
		flag=oldFlag;
	}
}
