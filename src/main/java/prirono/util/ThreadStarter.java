/*
 * Runnable that calls start on the given Startable each time it is run.
 */
package prirono.util;

import prirono.Startable;

public class ThreadStarter implements Runnable
{
	@Override
	public void run ()
	{
		thread.start();
	}

	ThreadStarter (Startable t)
	{
		thread = t;
	}

	@Override
	public String toString ()
	{
		return "{%]acC" + thread;
	}

	private final Startable thread;
}
