/*
 * Thread body that blocks until the process ends and then runs the exit action. An interrupted
 * wait is logged, and the action still runs.
 */
package prirono.util;

import prirono.Log2;
import prirono.OctoThread2;
import prirono.PendingTask;

public class ProcessWaiter extends OctoThread2
{
	ProcessWaiter (String name, Process proc, PendingTask action)
	{
		super (name);
		process = proc;
		onExit = action;
	}

	@Override public void execute ()
	{
		try
		{
			process.waitFor();
		}
		catch (InterruptedException noMatters)
		{
			Log2.logException (noMatters, "{%]qm6", 5);
		}
		onExit.run();
	}

	private final Process process;
	private final PendingTask onExit;
}
