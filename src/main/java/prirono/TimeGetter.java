package prirono;

/**
 * One time query of a ReconnectTask: the timeserver list is loaded from the directory, then one
 * slot per server asks it for the time. Success of any request closes the query with 40001.
 */
public final class TimeGetter extends ParallelRequestPool
{
	private final ReconnectTask task;
	private Node[] servers;

	TimeGetter(final ReconnectTask task, final Connection2 scheduler)
	{
		super(scheduler, "{%]GZg");
		this.task = task;
	}

	/**
	 * The handler runs once the query has finished.
	 */
	void setResultHandler(final Runnable handler)
	{
		enqueue(handler);
	}

	void close()
	{
		applyStatus(40001);
	}

	static void fail(final TimeGetter getter, final int code)
	{
		getter.applyStatus(code);
	}

	/**
	 * Opens one slot per server.
	 */
	static void setServers(final TimeGetter getter, final ServerAddressSet set)
	{
		getter.servers = set.getItems();
		getter.init(getter.servers.length);
	}

	/**
	 * The delay a reset entry stands for: the largest that CacheableRequest.recordTimes accepts.
	 */
	static Integer getDefaultValue()
	{
		return Integer.valueOf(1000);
	}

	@Override
	protected void onReady()
	{
		final MultiPartLoader loader = new MultiPartLoader(null, scheduler, new String[] { "timeservers" });
		addChild(loader);
		loader.enqueue(new TimeserverLookup(this, loader));
		loader.start();
	}

	/**
	 * Datagram servers get a ChannelSession3 and HTTP ones a PollRequest. A server with no route
	 * fails its slot with 40027, any other kind with 40025.
	 */
	@Override
	protected GroupedEntry createSlot(final int index)
	{
		final Node server = servers[index];
		final ConnectOptions options = getTransport2().getProxyConfig().resolve(server);
		if (options == null)
			return newSlot(40027);
		if (server instanceof ProtocolFactory)
			return new ChannelSession3(task, (ProtocolFactory) server, options);
		if (server instanceof HttpRoute)
			return new PollRequest(task, (HttpRoute) server, options);
		Log2.log((Object) ("No time query for " + server + " in " + this), 5, name);
		return newSlot(40025);
	}

	@Override
	protected String describeSlot(final int index)
	{
		return servers[index].toString();
	}

	@Override
	public String toString()
	{
		return "time query of " + task;
	}
}
