/*
 * Mutable per-stream state kept in public fields, which holders read and write directly. createdAt
 * is read once from the TimeSource at construction and also seeds rateLimiter.
 */
package prirono;

import prirono.util.IntCounter;
import prirono.util.LongCounter;
import prirono.util.SyncFlag;

public final class StreamState
{

	public ConfigBase parent;

	public Url[] outgoing = new Url[0];

	public Url[] incoming = new Url[0];

	public Url current = null;

	public boolean closing = false;

	public boolean finished = false;

	public long startTime = 0;

	public boolean paused = false;

	public int priority = 101;

	/**
	 * inQueue and pendingQueue start at 100, and outQueue starts at 5000.
	 */
	public final IntCounter inQueue = new IntCounter(100);

	public final IntCounter outQueue = new IntCounter(5000);

	public final SyncFlag lock = new SyncFlag(false);

	public long bytesSent = 0;

	public boolean aborted = false;

	public final IntCounter pendingQueue = new IntCounter(100);

	public final long createdAt;

	public final LongCounter rateLimiter;

	public StreamState(final ConfigBase factory, final TimeSource timeSource)
	{
		super();
		this.parent = factory;
		this.createdAt = timeSource.currentTime2();
		this.rateLimiter = new LongCounter(this.createdAt);
	}

}
