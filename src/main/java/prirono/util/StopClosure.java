/*
 * Wraps a Finishable as a pending task whose run shuts it down, delegating equality and hashing to
 * the target so closures over equal targets compare equal.
 */
package prirono.util;

import prirono.Assert;
import prirono.Finishable;
import prirono.PendingTask;

public final class StopClosure implements PendingTask
{
	private final Finishable target;

	@Override
	public void run()
	{
		target.shutdown();
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof StopClosure && target.equals(((StopClosure) obj).target);
	}

	/**
	 * @param finishable to be shut down
	 */
	public StopClosure(Finishable finishable)
	{
		// equals and hashCode read target without a null test.
		Assert.check(finishable != null);
		target = finishable;
	}

	@Override
	public String toString()
	{
		return "ClosureStopEq of " + target;
	}

	@Override
	public int hashCode()
	{
		return target.hashCode();
	}
}
