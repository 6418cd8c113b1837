/*
 * Counts permits under a monitor; waiting for a permit and taking one are separate calls, so
 * callers wait with awaitPermit or tryAcquire and then call acquire.
 */
package prirono.util;

import prirono.MonitorLock;
import prirono.Time;

public final class CountingSemaphore
{
	public CountingSemaphore (int initial)
	{
		permits = initial;
	}

	public void release ()
	{
		synchronized (monitor)
		{
			permits++;
			// Waiters block only while permits is zero or less, so only the step up to one can
			// release them.
			if (permits == 1)
				monitor.signalAll();
		}
	}

	public void awaitPermit ()
	{
		synchronized (monitor)
		{
			while (permits <= 0)
			{
				monitor.waitForever();
			}
		}
	}

	public void acquire ()
	{
		synchronized (monitor)
		{
			permits--;
		}
	}

	public void tryAcquire (long msecs)
	{
		if (msecs > 0)
		{
			long end = Time.currentTime()+msecs;
			synchronized (monitor)
			{
				while (true)
				{
					if (permits > 0)
						return;
					// After each wake-up the remaining wait is recomputed from the fixed end time;
					// a timeout returns with permits unchanged.
					monitor.waitFor (msecs);
					msecs = end-Time.currentTime();
					if (msecs <= 0)
						return;
				}
			}
		}
		else
		{
			awaitPermit();
		}
	}

	//PRIVATE PART
	private final MonitorLock monitor = MonitorLock.create (this);
	private int permits;
}
