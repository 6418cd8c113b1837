package prirono.util;

import prirono.ByteChannel;
import prirono.Callback2;
import prirono.Closeable;
import prirono.Finishable;
import prirono.ManagedConnection3;
import prirono.PendingTask;
import prirono.Refreshable;
import prirono.StatusReport;
import prirono.Startable;
import prirono.TaskQueue2;
import prirono.collection.util.MultiValueMap;

/**
    This is just a collection of useful built-in Runnables.
*/

public final class Tasks
{
	/**
	    Returns a task which runs the given task in the calling thread
	    only when the status code of the given context is not an OK code.
	*/
	public static Runnable guard (Runnable t, StatusReport context)
	{
		return new GuardedRunnable (context, t);
	}

	/**
	    Returns a ShutdownClosure task for the given object.
	*/
	public static Runnable asRunnable (Closeable killme)
	{
		return new ShutdownClosure (killme);
	}

	/**
	    Returns a task which calls start() on the given object.
	*/
	public static Runnable asStarter (Startable start)
	{
		return new ThreadStarter (start);
	}

	/**
	    Returns a StopClosure task for the given connection.
	*/
	public static PendingTask asTask (ManagedConnection3 killme)
	{
		return new StopClosure (killme);
	}

	/**
	    Returns a task that calls shutdown() on the given connection when it is run.
	*/
	public static PendingTask asTask2 (ManagedConnection3 killme)
	{
		// Unlike asTask, this returns a ShutdownTask, whose run calls shutdown() on the
		// connection.
		return new ShutdownTask (killme);
	}

	/**
	    Returns a DispatchTask for the given channel and callback.
	*/
	public static Runnable pairRunnable (ByteChannel p, Callback2 c)
	{
		return new DispatchTask (p, c);
	}

	/**
	    Returns a BoundTask for the given map, key and value.
	*/
	public static Runnable bind (MultiValueMap map, Object key, Object value)
	{
		return new BoundTask (map, key, value);
	}

	/**
	    Returns asRunnable(t) guarded by the given status report,
	    as done by guard.
	    @see #guard
	*/
	public static Runnable asGuarded (Refreshable t, StatusReport s)
	{
		return guard (asRunnable (t), s);
	}

	/**
	    Returns a TaskWrapper for the given object.
	*/
	public static Runnable asRunnable (Refreshable r)
	{
		return new TaskWrapper (r);
	}

	/**
	    Returns a StopClosure task for the given object.
	*/
	public static Runnable asRunnable (Finishable flushme)
	{
		return new StopClosure (flushme);
	}

	/**
	    Returns a runnable which calls shutdown() on the given object.
	    The object must not be null.
	*/
	public static Runnable asNullSafeRunnable (Finishable flushme)
	{
		// The null check fails when the task is created instead of later, on whatever thread runs
		// it.
		if (flushme == null)
			throw new NullPointerException();
		// Unlike asRunnable(Finishable), this returns a FlushTask, whose run calls shutdown() on
		// the target.
		return new FlushTask (flushme);
	}

	/**
	    Returns a DelegatingRunnable for the given queue and task.
	*/
	public static Runnable asGated (TaskQueue2 gate, Runnable t)
	{
		return new DelegatingRunnable (gate, t);
	}

	/**
	    Runs the given pending task when the given process has finished.
	    @param proc a Process which has already been started
	    @param action a PendingTask
	*/
	public static void runOnExit (Process proc, PendingTask action)
	{
		// The action runs on the new waiting thread, not the caller's. It runs after waitFor
		// returns, even if that wait was interrupted.
		new ProcessWaiter ("{%]+Gk", proc, action).start();
	}
}
