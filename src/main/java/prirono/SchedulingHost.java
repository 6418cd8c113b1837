/*
 * Creates timed listeners and requests for a ChannelSet and records them in pendingTasks; a
 * keep-alive task is queued at construction. An item made while the host is not ready is shut down
 * at once, but it is still recorded and returned. cancelTask and post add and remove runnables on
 * both context.listeners and runningTasks.
 */
package prirono;

import prirono.collection.util.ObjectSet;

public final class SchedulingHost extends StateMachine implements Placeholder, Connectable
{

	/**
	 * pendingTasks holds every listener and request made here. runningTasks mirrors what
	 * cancelTask put on context.listeners.
	 */
	final ObjectSet pendingTasks = new ObjectSet();
	final ObjectSet runningTasks = new ObjectSet();

	private final Runnable keepAlive = new FlushTask9(this);

	final ChannelSet context;
	public final Object[] values;

	SchedulingHost(final ChannelSet context, final Object[] args)
	{
		super();
		this.context = context;
		this.values = args;
		queue(this.keepAlive);
	}

	private TimeListener register(final TimeListener task)
	{
		// The task is recorded before the ready check, so even a task shut down at once stays in
		// pendingTasks.
		pendingTasks.add(task);
		if (!isReady())
		{
			task.shutdown();
		}
		return task;
	}

	/**
	 * Undoes cancelTask by removing the runnable from both context.listeners and runningTasks.
	 */
	public void post(final Runnable runnable)
	{
		context.listeners.remove(runnable);
		runningTasks.remove(runnable);
	}

	public FailableRequest createRequest(final NetAddress address, final long timeout)
	{
		final FailableRequest result = new FailableRequest(timeout, address, this, null);
		pendingTasks.add(result);
		if (!isReady())
		{
			result.shutdown();
		}
		return result;
	}

	public TimeListener scheduleAt(final NetAddress target, final long time)
	{
		// Long.MIN_VALUE is passed as the lower bound, and the host's values travel with the
		// event.
		return register(new TimedEvent(time, target, this, Long.MIN_VALUE, values));
	}

	public TimeListener scheduleWithRetry(final NetAddress target, final long timeout, final boolean exact)
	{
		// The event is wrapped in a ThrottledStream2 with 10000, 10 and the exact flag; unlike
		// scheduleAt, it carries no values.
		return register(new ThrottledStream2(this, new TimedEvent(timeout, target, this, 0L, null), 10000, 10, exact, context.owner));
	}

	public void cancelTask(final Runnable runnable)
	{
		// Once the host is done, the runnable is dropped without being registered anywhere.
		if (!isDone())
		{
			context.listeners.add(runnable);
			runningTasks.add(runnable);
		}
	}

	public TimeListener scheduleWindow(final NetAddress target, final long maxDelay, final long minDelay)
	{
		final TimeListener result = new TimedEvent(maxDelay, target, this, minDelay, values);
		register(result);
		return result;
	}

	@Override
	public Connection2 getConfig()
	{
		return context.owner;
	}

}
