package prirono.util;

import prirono.MonitorLock;
import prirono.PendingTask;

/**
    SignalLatch implements a binary semaphore with the ability to
    wait for the semaphore to be raised by another thread. The
    semaphore is automatically cleared (lowered) once it has
    been raised and one Thread calls await().
*/

public final class SignalLatch extends MonitorLock implements PendingTask
{
	/**
	    Marks the latch as signaled (raised).
	*/
	public synchronized void signal2()
	{
		signaled = true;
		// Waiters are woken only after the flag is set, so each one sees it raised when it
		// rechecks.
		signal();
	}

	/**
	    Creates a new SignalLatch in a "low" state.
	*/
	public SignalLatch ()
	{
		this (false);
	}

	/**
	    Creates a new SignalLatch in the given state.
	*/
	public SignalLatch (boolean signaled)
	{
		this.signaled = signaled;
	}

	/**
	    Waits until the latch has been raised by some other
	    thread. Once await returns the latch is automatically
	    lowered again.
	*/
	public synchronized void await ()
	{
		// The loop rechecks after every wakeup, because another waiter may have taken the raise
		// first.
		while (!signaled)
			waitForever();
		// Lowering inside the lock lets only one await return per raise. Several raises before any
		// await count as one.
		signaled = false;
	}

	//Implementing PendingTask
	@Override
	public void run ()
	{
		// Running this task raises the latch, so it can be handed to code that only takes tasks.
		signal2();
	}

	private boolean signaled;
}
