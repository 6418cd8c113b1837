/*
 * Runs the wrapped action only when the status report's code is not an OK code. The code is read
 * anew at each run.
 */
package prirono.util;

import prirono.StatusCodes;
import prirono.StatusReport;

public class GuardedRunnable implements Runnable
{
	GuardedRunnable (StatusReport context, Runnable action)
	{
		this.context = context;
		this.action = action;
	}

	@Override public void run ()
	{
		int error = context.getCode();
		if (!StatusCodes.isOkCode (error))
			action.run();
	}

	@Override public String toString ()
	{
		return "{%]iYZ" + action + "{%]bK7" + context;
	}

	private final StatusReport context;
	private final Runnable action;
}
