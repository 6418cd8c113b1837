/*
 * Timer callback for an AbstractScheduler. When the session is ready, it clears timerSet, drives
 * and drains, then flushes the fallback and then the session itself, each only while pendingSize
 * is negative.
 */
package prirono;

public class SessionTask implements Runnable
{
	final AbstractScheduler session;

	SessionTask(final AbstractScheduler session)
	{
		super();
		this.session = session;
	}

	@Override
	public void run()
	{
		if (session.isReady())
		{
			session.timerSet = false;
			session.drive();
			session.drain();
			if (session.fallback != null && session.pendingSize() < 0)
			{
				session.fallback.flush();
			}
			if (session.pendingSize() < 0)
			{
				session.flush();
			}
		}
	}
}
