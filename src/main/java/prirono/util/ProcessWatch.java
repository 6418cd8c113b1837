/*
 * Watches a started process for a connection. The constructor registers the watch, adds a retry
 * task to run when done, and starts a separate thread that waits for the process and then runs a
 * stop task wrapped by the connection. close cancels the exit and close tasks on the connection
 * and releases the registration. The static accessors give the helper tasks read access to the
 * fields.
 */
package prirono.util;

import prirono.Connection2;
import prirono.Log2;
import prirono.PendingListenerBase;

public final class ProcessWatch extends PendingListenerBase
{
	public ProcessWatch (Connection2 dom, Process proc, long timeout, int retries)
	{
		Log2.logAt ((Object) ("{%]PJV" + proc), 15, "{%]yqU");
		group = dom;
		process = proc;
		timeoutMillis = timeout;
		retryCount = retries;

		tryAdd (this);
		addToDone (killAction);

		// runOnExit starts its own waiting thread, so the constructor returns at once.
		Tasks.runOnExit (proc, group.wrapTask (stopAction));
	}

	void close ()
	{
		// The closed flag turns repeated calls into no-ops, so the cancels and the release happen
		// only once.
		if (!closed)
		{
			closed = true;
			group.cancel (exitAction);
			group.cancel (closeAction);
			release (this);
		}
	}

	// Accessors for the helper tasks
	static long getTimeout (ProcessWatch watch)
	{
		return watch.timeoutMillis;
	}

	static boolean delegate (ProcessWatch watch, int flag)
	{
		return watch.applyStatus (flag);
	}

	static Connection2 getGroup (ProcessWatch watch)
	{
		return watch.group;
	}

	static Process getProcess (ProcessWatch watch)
	{
		return watch.process;
	}

	static int getRetries (ProcessWatch watch)
	{
		return watch.retryCount;
	}

	static Runnable getExitAction (ProcessWatch watch)
	{
		return watch.exitAction;
	}

	static boolean hasExited (ProcessWatch watch)
	{
		return watch.closed;
	}

	static Runnable getCloseAction (ProcessWatch watch)
	{
		return watch.closeAction;
	}

	private boolean closed = false;
	private final Runnable closeAction = new ClosureTask (this);
	private final Runnable exitAction = new ClosingTask (this);
	private final Runnable killAction = new RetryTask (this);
	private final Runnable stopAction = new StopTask (this);

	private final Connection2 group;
	private final Process process;
	private final long timeoutMillis;
	private final int retryCount;
}
