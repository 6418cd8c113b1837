/*
 * PendingTask that calls shutdown on its connection each time it is run; its text form includes
 * the connection's own.
 */
package prirono.util;

import prirono.ManagedConnection3;
import prirono.PendingTask;

public class ShutdownTask implements PendingTask
{
	@Override
	public void run ()
	{
		target.shutdown();
	}

	ShutdownTask (ManagedConnection3 t)
	{
		target = t;
	}

	@Override public String toString ()
	{
		return "{%]HCc" + target;
	}

	private final ManagedConnection3 target;
}
