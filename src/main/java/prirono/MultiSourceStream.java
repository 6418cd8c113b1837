/*
 * Carries a byte stream as numbered chunks. Writes are split into chunks and sent over the single
 * MuxSession before start, or through a StreamSplitter pump across several routes once started.
 * Incoming chunks are stored by sequence number in a circular buffer and read back in order.
 * Window credits limit how many chunks may be written ahead. An empty chunk ends the stream.
 * Wake-ups are coalesced through wakePending and run on the executor.
 */
package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.util.ArrayUtils;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

public final class MultiSourceStream extends AbstractStream implements ResponseCallback
{
	/**
	 * Two nine-byte markers ending in CR LF that differ only in their seventh byte.
	 */
	static final byte[] terminatorBytesA = {'S', 'p', 'l', 'i', 't', '3', '?', 0xD, 0xA};
	static final byte[] terminatorBytesB = {'S', 'p', 'l', 'i', 't', '3', '!', 0xD, 0xA};
	WriteBuffer upstream;
	MuxSession[] segments;
	private PeerSlot currentRoute;
	private boolean finished;
	DelegatingExecutor pending = null;
	boolean started = false;
	private boolean wakePending = false;
	private final Runnable wakeupTask = new DrainTask3(this);
	final Connection2 executor;
	final ResolvableNode requestTarget;
	final ResolvableNode responseSource;
	final PeerSlot[] routes;
	private final boolean local;
	/**
	 * Sequence number of the next written chunk; it starts equal to baseIndex.
	 */
	int writeOffset;
	/**
	 * Chunks that may still be written before more window arrives; each writeChunk uses one.
	 */
	private int windowRemaining;
	private boolean aborted;
	private final CircularBuffer chunkQueue;
	/**
	 * Sequence number held by slot 0 of chunkQueue.
	 */
	private int baseIndex;
	final StreamSplitter pump;
	private byte[] currentChunk;
	private int chunkPos;

	/**
	 * Does nothing without a pump, once finished, or with no sessions. Remote streams attach to
	 * every route with six random chunk ids and send the caller id through the first segment.
	 * Local streams only start the pump.
	 */
	void startDownload()
	{
		if (pump == null || (isFinished()) || segments.length == 0)
		{
			return;
		}
		Assert.check(!started);
		if (isRemote())
		{
			pump.remoteMode = true;
			byte[] chunkIds = new byte[6];
			CryptoProvider.getInstance().getRandom().nextBytes(chunkIds);
			int index = 1;
			// Attaching to all routes is retried up to five times before giving up.
			while (true)
			{
				// attach must replace this sentinel; if it is still 99999, the assertion fails.
				int[] callerHolder = { 99999 };
				FilteredAttachment[] attachments = new FilteredAttachment[routes.length];
				ConnectionContext transport = executor.getTransport();
				boolean good = true;
				for (int j = 0; j < routes.length; j++)
				{
					PeerSlot route = routes[j];
					attachments[j] = new FilteredAttachment(transport, route.address.descriptor);
					StreamGroup.attach(transport, route.address.descriptor, callerHolder, attachments[j]);
					if ((attachments[j].isFinished()))
					{
						for (int k = 0; k < j; k++)
						{
							attachments[k].shutdown();
						}
						good = false;
						break;
					}
					if (callerHolder[0] == 99999)
					{
						Assert.checkWithMessage(false, "{%]Ugr");
					}
					attachments[j].attach(pump.newNonceFetch(chunkIds, route));
				}
				if (!good)
				{
					if (index == 5)
					{
						Log2.log("{%]BRv" + this, 10, "{%]9hh");
						return ;
					}
					index++;
					continue;
				}
				segments[0].sendMessage(callerHolder[0], chunkIds);
				addAll(attachments);
				break;
			}
		}
		started = true;
		pump.start();
	}

	/**
	 * Sends window to every session and flushes the one with the earliest sentTime, with the
	 * preferred session given 500 off. For example, preferred at 1000 becomes 500 and beats
	 * another at 800. A segment of 0 does nothing.
	 */
	void switchSegment(int seg, MuxSession preferred)
	{
		if (seg != 0)
		{
			MuxSession best = null;
			MuxSession[] sessions = segments;
			long bestTime = Long.MAX_VALUE;
			for (int i = 0; i < sessions.length; ++i)
			{
				sessions[i].sendWindow(seg);
				long time = sessions[i].sentTime;
				if (sessions[i] == preferred)
				{
					time -= 500;
				}
				if (time < bestTime)
				{
					best = sessions[i];
				}
				else
				{
					time = bestTime;
				}
				bestTime = time;
			}
			if (best != null)
			{
				best.flushNow(false);
			}
		}
	}

	@Override
	public int write(ByteSource src, int len)
	{
		// More than 6000 bytes left gives a 4000-byte chunk; otherwise the rest goes as one chunk.
		// The loop continues only while more than 2000 remain, so 9000 becomes 4000 then 5000.
		len = Math.min(src.remaining(), len);
		if (len > 0)
		{
			// Set whenever bytes are offered, before the checks that may refuse them.
			writeCancelled = true;
		}
		if ((isFinished()) || len <= 0 || !hasEnough(10))
		{
			return 0;
		}
		int nT = 0;
		do
		{
			byte[] buf = new byte[len > 6000 ? 4000 : len];
			int got = src.read4(buf);
			writeChunk(buf, 0, got);
			len -= got;
			nT += got;
		}
		while (len > 2000 && hasEnough(10));
		return nT;
	}

	void extendWindow(int newLimit, MuxSession session)
	{
		if (windowRemaining <= 0)
		{
			onCallbackChanged();
		}
		// The window grows to cover sequence numbers up to newLimit inclusive and never shrinks:
		// writeOffset 100 and newLimit 120 give 21.
		windowRemaining = Math.max(windowRemaining, newLimit - writeOffset + 1);
	}

	void storeChunk(int seq, ByteSource src)
	{
		// Chunks already consumed (negative index), chunks more than 1000 ahead, and duplicates of
		// a filled slot are dropped. A reader is woken only when the head slot arrives and no
		// chunk is being read.
		int index = seq - baseIndex;
		if ((finished) || index < 0)
		{
			return;
		}
		if (index > 1000)
		{
			Log2.log("{%]BA4" + seq + "{%]SC2" + baseIndex, 10, "{%]9hh");
		}
		else
		{
			chunkQueue.ensureCapacity(index + 1, 1000);
			if (chunkQueue.getAt(index) == null)
			{
				byte[] bytes = src.toBytes();
				chunkQueue.set(index, bytes);
				if (currentChunk == null && index == 0)
				{
					onCallbackChanged();
				}
			}
		}
	}

	@Override
	public int read(OctoBuffer dest, int len)
	{
		int result = 0;
		if (((isFinished()) || finished))
		{
			return -1;
		}
		readCancelled = true;
		int oldPos;
		if (currentChunk == null)
		{
			// Nothing is readable yet, so 0 is returned. After markEnd, the queue is cleared and
			// completion is scheduled.
			if ((chunkQueue.isEmpty()) || chunkQueue.first() == null)
			{
				if (status == 10002)
				{
					chunkQueue.reset();
					executor.runLater(completion(40103));
				}
				return result;
			}
			currentChunk = (byte[])chunkQueue.pollFirst();
			// Keeps storeChunk's indexes relative to the new head.
			++baseIndex;
			chunkPos = 0;
			if (chunkQueue.isEmpty())
			{
				MuxSession[] sessions = segments;
				for (int i = 0; i < sessions.length; ++i)
				{
					sessions[i].flushNow(true);
				}
			}
			// A zero-length chunk is the end marker.
			if (currentChunk.length == 0)
			{
				chunkQueue.reset();
				finished = true;
				if (status == 10002)
				{
					executor.runLater(completion(40103));
				}
				return -1;
			}
		}
		// Bytes left in the current chunk cap the read: chunk 4000, position 3000 and len 2000
		// read 1000.
		oldPos = currentChunk.length - chunkPos;
		if (len >= oldPos)
		{
			len = oldPos;
		}
		dest.write(currentChunk, chunkPos, len);
		chunkPos += len;
		if (chunkPos == currentChunk.length)
		{
			currentChunk = null;
		}
		result = len;
		return result;
	}

	@Override
	public void shutdown()
	{
		if (started)
		{
			pump.shutdown();
		}
		applyStatus(40004);
	}

	/**
	 * Builds a copy of a remote stream for another context, sharing its chunk queue. A pump is
	 * created only when the handler is not direct.
	 */
	private MultiSourceStream(Connection2 octoContext, MultiSourceStream source, boolean remote)
	{
		executor = octoContext;
		requestTarget = source.requestTarget;
		responseSource = source.responseSource;
		routes = source.routes;
		Assert.check(source.isRemote());
		local = false;
		writeOffset = source.writeOffset;
		windowRemaining = source.windowRemaining;
		aborted = source.aborted;
		currentChunk = source.currentChunk;
		chunkPos = source.chunkPos;
		chunkQueue = source.chunkQueue;
		baseIndex = source.baseIndex;
		Assert.check(source.pump == null ? true : false);
		if (remote)
		{
			pump = null;
		}
		else
		{
			pump = new StreamSplitter(this);
			addTask(pump);
		}
	}

	void openSegment(OctoBuffer writeTargetDataChannel, PeerSlot segment, Session3 task)
	{
		currentRoute = segment;
		MuxSession session = new MuxSession(this, segment, 0, writeTargetDataChannel, task);
		segments = new MuxSession[] { session };
		session.start();
	}

	@Override
	protected void onCallbackChanged()
	{
		if (!wakePending)
		{
			executor.runLater(wakeupTask);
			wakePending = true;
		}
	}

	MultiSourceStream(Connection2 octoContext, ResolvableNode localRoot, ResolvableNode remoteRoot, PeerSlot[] routes, boolean remoteSink)
	{
		executor = octoContext;
		requestTarget = localRoot;
		responseSource = remoteRoot;
		this.routes = routes;
		local = responseSource instanceof SplitStream;
		// Both counters start at the same value, so the first chunk written matches the reader's
		// first index. The window allows 99 chunks at first.
		writeOffset = 2147479552;
		windowRemaining = 99;
		aborted = false;
		chunkQueue = new CircularBuffer(10);
		baseIndex = 2147479552;
		if (remoteSink)
		{
			Assert.check(isRemote());
			pump = null;
		}
		else
		{
			pump = new StreamSplitter(this);
			addTask(pump);
		}
	}

	@Override
	public ResolvableNode requestRoute()
	{
		return responseSource;
	}

	@Override
	public void onResponse(Session3 task)
	{
		if (task instanceof WriteBuffer)
		{
			upstream = (WriteBuffer)task;
		}
	}

	@Override
	public int write(byte[] data, int offset, int len)
	{
		if (len > 0)
		{
			writeCancelled = true;
		}
		if ((isFinished()) || len == 0 || !hasEnough(10))
		{
			return 0;
		}
		if (offset < 0 || len < 0 || offset + len < 0 || offset + len > data.length)
		{
			throw new ArrayIndexOutOfBoundsException(offset + "," + len + " @ " + data.length);
		}
		int nT = 0;
		do
		{
			int payloadSize = len > 6000 ? 4000 : len;
			writeChunk(data, offset, payloadSize);
			nT += payloadSize;
			offset += payloadSize;
			len -= payloadSize;
		}
		while (len > 2000 && hasEnough(10));
		return nT;
	}

	@Override
	public String toString()
	{
		return isLocal() ? responseSource + "{%]Jur" : "{%]V6L" + responseSource + "{%]YVa" + currentRoute;
	}

	@Override
	public boolean handle(Connection2 context, OctoBuffer response, DataListener handler)
	{
		// Only remote, pump-less, unfinished streams hand over. The same executor with a direct
		// handler receives the data directly. Otherwise the session is detached and handed, with a
		// copy of this stream, to the other context.
		boolean complete = false;
		trace("{%]zUs");
		if (isLocal())
		{
			Log2.log("{%]52t" + this, 5, "{%]9hh");
			applyStatus(40025);
		}
		else if (pump != null)
		{
			Log2.log("{%]Vyy" + this, 5, "{%]9hh");
			applyStatus(40025);
		}
		else if ((finished) || aborted)
		{
			Log2.log("{%]u4J", 12, "{%]9hh");
			applyStatus(40123);
		}
		else
		{
			Assert.check(segments.length == 1);
			boolean shouldPump = FilteredAttachment.isDirect(handler);
			if (context == executor && shouldPump)
			{
				handler.onData(response, this);
				complete = true;
			}
			else
			{
				MultiSourceStream stream = new MultiSourceStream(context, this, shouldPump);
				MuxSession session = segments[0];
				segments = new MuxSession[] {};
				session.detach();
				applyStatus(40036);
				complete = session.connection.handle(context, null, new ConnectionCallback(this, shouldPump, session, stream, handler));
			}
		}
		return complete;
	}

	boolean hasEnough(int min)
	{
		boolean result = false;
		if (!aborted && windowRemaining > 0)
		{
			if (!started)
			{
				// Before start, writing waits for the first session's output to drain; after
				// start, it waits for the pump to hold fewer than min items.
				result = segments[0].isOutEmpty();
			}
			else if (pump.pendingSize() < min)
			{
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean isSecure()
	{
		return !isLocal() && pump == null && segments.length == 1 && segments[0].connection.isSecure();
	}

	void markEnd()
	{
		if ((isFinished()))
		{
			return;
		}
		// While data still waits for the reader, writes are aborted and state 10002 is set so
		// reads can drain; otherwise the status becomes 40103.
		if ((hasPendingData()) && !finished)
		{
			aborted = true;
			swapState(10002);
			if (started)
			{
				pump.shutdown();
			}
		}
		else
		{
			applyStatus(40103);
		}
	}

	/**
	 * Moves the next chunk waiting in upstream into the stream, as write does. split caps the
	 * chunk at 4000 bytes; whole takes everything waiting, and otherwise the rest is taken as one
	 * chunk only when at most 6000 bytes wait. False when upstream has nothing to give.
	 */
	boolean pumpChunk(boolean whole, boolean split)
	{
		if (upstream == null || isFinished())
		{
			return false;
		}
		prirono.util.ByteSlice chunk = upstream.takeBytes(split ? 4000 : Integer.MAX_VALUE, whole ? Integer.MAX_VALUE : 6000);
		if (chunk == null)
		{
			return false;
		}
		writeChunk(chunk.data, chunk.offset, chunk.length);
		return true;
	}

	private void writeChunk(byte[] data, int offset, int len)
	{
		// Each chunk takes one sequence number and one window credit, even when empty.
		int index = writeOffset++;
		windowRemaining--;
		if (!started)
		{
			segments[0].sendData(index, 0, data, offset, len);
		}
		else
		{
			pump.sendPayload(index, data, offset, len);
		}
	}

	@Override
	protected void onClose()
	{
		if (!aborted)
		{
			aborted = true;
			// An empty chunk marks the end of the stream.
			byte[] terminator = ArrayUtils.EMPTY_BYTES;
			writeChunk(terminator, 0, 0);
		}
	}

	@Override
	public Object get(int index, Object def)
	{
		Log2.log("{%]S66" + index + "{%]D42" + this, 15, "{%]9hh");
		return null;
	}

	@Override
	protected void onStart()
	{
		MuxSession[] sessions = segments;
		for (int i = 0; i < sessions.length; ++i)
			sessions[i].connection.shutdown();
	}

	@Override
	public int available()
	{
		// A fixed 4000, the chunk size used for large writes, whatever is buffered.
		return 4000;
	}

	@Override
	public ResolvableNode responseRoute()
	{
		return requestTarget;
	}

	int getEndOffset()
	{
		// The last sequence number storeChunk will accept.
		return baseIndex + 1000;
	}

	@Override
	public Connection2 getConfig()
	{
		return executor;
	}

	final boolean isRemote()
	{
		return !local;
	}

	final boolean isLocal()
	{
		return local;
	}

	/**
	 * Clearing the flag lets the next onCallbackChanged schedule wakeupTask again.
	 */
	static void setWakePending(MultiSourceStream stream, boolean pending)
	{
		stream.wakePending = pending;
	}

	/**
	 * Once markEnd has set 10002, both sides are woken: readers drain what is left, writers get
	 * no more room.
	 */
	boolean hasReadyBytes()
	{
		return status == 10002;
	}

	private void trace(String where)
	{
		Log2.log((Object) (this + " " + where), 138, "{%]9hh");
	}

	static boolean isReady(MultiSourceStream stream)
	{
		return stream.hasPendingData();
	}

	private boolean hasPendingData()
	{
		// && binds tighter than ||, so the queue counts only when non-empty with a filled head
		// slot.
		return currentChunk != null || !chunkQueue.isEmpty() && chunkQueue.first() != null;
	}
}
