/*
 * Runnable that calls shutdown on its Finishable target each time it is run.
 */
package prirono.util;

import prirono.Finishable;

public class FlushTask implements Runnable
{
	@Override
	public void run ()
	{
		target.shutdown();
	}

	FlushTask (Finishable t)
	{
		target = t;
	}

	@Override public String toString ()
	{
		return "{%]HCc" + target;
	}

	private final Finishable target;
}
