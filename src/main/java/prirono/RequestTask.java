/*
 * A timed task that keeps a key, label and timing, plus a clock taken from the parent's transport.
 * onReady creates a ChannelRetry handle, and startJob then creates a ConnectAttempt2 once while
 * active. getState reports whichever of these exists. Static accessors expose the private fields
 * to other classes in the package.
 */
package prirono;

public abstract class RequestTask extends AbstractTimedTask
{
	private ChannelRetry handle;
	private ConnectAttempt2 jobState;
	private final Object key;
	private final String label;
	private final LongPair config;
	private final StreamSession3 clock;

	public RequestTask(Connection2 parent, LongPair timing, Object key, String name)
	{
		super(parent);
		this.key = key;
		label = name;
		config = timing;
		clock = parent.getTransport().getStreamSession();
	}

	public final void startJob()
	{
		// Requires onReady to have run first; while a job exists, further calls do nothing.
		if (((isActive())) && jobState == null)
		{
			Assert.check(handle != null);
			jobState = new ConnectAttempt2(this);
		}
	}

	public final LongPair getState()
	{
		// Prefers the handle's request, then the job's connection, and falls back to
		// LongPair.MINUS_ONE.
		return handle != null ? handle.request : (jobState != null ? jobState.connection : LongPair.MINUS_ONE);
	}

	@Override
	protected final void onReady()
	{
		handle = new ChannelRetry(this);
	}

	static ChannelRetry getHandle(RequestTask handler)
	{
		return handler.handle;
	}

	static StreamSession3 getClock(RequestTask client)
	{
		return client.clock;
	}

	static boolean acceptFrom(RequestTask middle, TaskQueue2 queue)
	{
		return middle.offer(queue);
	}

	static Connection2 getContext(RequestTask task)
	{
		return task.scheduler;
	}

	static ConnectAttempt2 getJob(RequestTask octoTime)
	{
		return octoTime.jobState;
	}

	static void setJob(RequestTask task, ConnectAttempt2 job)
	{
		task.jobState = job;
	}

	static Object getKey(RequestTask job)
	{
		return job.key;
	}

	static String getLabel(RequestTask job)
	{
		return job.label;
	}

	static LongPair getConfig(RequestTask request)
	{
		return request.config;
	}

	static void setHandle(RequestTask service, ChannelRetry handle)
	{
		service.handle = handle;
	}

	protected abstract void onStart2();

	protected abstract void onFinish();

	static boolean acceptSource(RequestTask middle, SslChannel source)
	{
		return middle.offerTask(source);
	}
}
