/*
 * Collects log records and control packets in one in-memory queue and writes them to up to three
 * outputs: console, file and server. log, logWithData and submit filter by enabled flag,
 * per-category limit and per-thread level, then enqueue. setConfigSource starts a LogWorker, and
 * the static call hooks expose initialize, the drain loop and the final stop step to it.
 * processQueue applies the rate limit and dispatches. state moves from 10001 to 10000 once
 * configured, to 70000 on shutdown and to 40001 when stopped; shutdown waits on flushWaiter for
 * that last step.
 */
package prirono;

import java.io.File;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.LongHashMap;
import prirono.collection.util.TimedCache;
import prirono.collection.util.Cursor;
import prirono.util.ConfigUtil;
import prirono.util.CountingSemaphore;
import prirono.util.IntCounter;
import prirono.util.LongCounter;
import prirono.util.LongIndexMap;
import prirono.util.RateSampler;
import prirono.util.StringPool;
import prirono.util.SyncFlag;
import prirono.util.xml.XmlElement2;
import prirono.util.xml.XmlNode;

public final class LogInstance implements DebugLog {
	/**
	 * Read and changed under its own monitor.
	 */
	private final IntCounter state = new IntCounter(10001);
	/**
	 * Starts with no permits; markStopped releases one and shutdown waits up to 5000 ms for it.
	 */
	private final CountingSemaphore flushWaiter = new CountingSemaphore(0);
	private boolean flushRequested = false;
	private ConfigBase sink = null;
	private XmlElement2 config = null;
	private XmlElement2 activeConfig = null;
	private final MonitorLock rateLock = MonitorLock.create(this, "{%]ywb"); //$NON-NLS-1$
	private final MonitorLock queueLock = MonitorLock.create(this, "{%]xSo"); //$NON-NLS-1$
	private final LinkedNodeList queue = new LinkedNodeList();
	/**
	 * Entries with index below 10 go here while slots are free; once all 5 are taken they replace
	 * the head of normalQueue instead.
	 */
	private final CircularBuffer priorityQueue = new CircularBuffer(5);
	private final CircularBuffer normalQueue = new CircularBuffer(5);
	private final SyncFlag flushSignal = new SyncFlag(true);
	private final File logFile = new File("tmp-log.err"); //$NON-NLS-1$
	protected final LongCounter droppedCounter = new LongCounter();
	protected final LongCounter flushCounter = new LongCounter();
	protected final LongCounter byteCounter = new LongCounter();
	protected final LongIndexMap bitCounter = new LongIndexMap();
	protected final MonitorLock countLock = MonitorLock.createShared("{%]GN9"); //$NON-NLS-1$
	private final SyncFlag enabledFlag = new SyncFlag(true);
	/**
	 * Per-category maximum index; a category without an entry passes everything.
	 */
	private final LongHashMap levelLimiter = new LongHashMap(Long.MAX_VALUE);
	private final MonitorLock levelLock = MonitorLock.create(this, "{%]wwy"); //$NON-NLS-1$
	/**
	 * Per-thread-name maximum index, set by setLevel.
	 */
	private final LongHashMap levelCounter = new LongHashMap(Long.MAX_VALUE);
	private final MonitorLock consoleLock = MonitorLock.create(this, "{%]jAh"); //$NON-NLS-1$
	private final RateSampler rateLimiter = new RateSampler(Clock.SYSTEM, 32, 1000L, 10);
	private boolean wasOverLimit = false;
	/**
	 * Starts at -20000 so that, at any current time of 0 or more, the first rate-limit trip
	 * already passes the 20000 ms gap check.
	 */
	private long lastLimitTime = -20000L;
	/**
	 * Rate and backlog limit; a negative value turns off both the rate check and the enqueue cap.
	 */
	private long ratelimit = 2000;
	private boolean consoleDefault = false;
	private EmptyCallback fileSinkRef = null;
	private HandlerStub serverSinkRef = null;
	/**
	 * Remembers spam ids for 3000 ms; spamSuppress keeps ids whose repeats were dropped for 300000
	 * ms.
	 */
	private final TimedCache spamCheck = new TimedCache(Clock.SYSTEM, 3000L, true);
	private final MonitorLock spamLock = MonitorLock.create(this, "{%]tVF"); //$NON-NLS-1$
	private final TimedCache spamSuppress = new TimedCache(Clock.SYSTEM, 300000L, false);
	private final Stoppable2 flushAction = new LogCleanupTask(this);
	private final String name;
	protected final ClientContext context;
	private final OctoTimeClock clock;

	/**
	 * The low 7 bits of the header flags give the index; above 100, or when the instance or the
	 * calling thread's level rejects it, the packet is dropped without notice.
	 */
	public void submit(Packet packet) {
		int handlerId = packet.getHeaderFlags() & 127;
		if (handlerId <= 100 && isEnabled() && isThreadLevelEnabled(handlerId)) enqueue(packet);
	}

	@Override
	public void shutdown() {
		int value;
		// A stopped instance returns at once; otherwise the state becomes 70000, which ends the
		// loop in drainAndClose, and the earlier value picks the path.
		synchronized (this.state) {
			value = this.state.get();
			if (value == 40001) return;
			this.state.getAndSet(70000);
		}
		// A second caller while shutdown is under way only waits for the same stop signal.
		if (value == 70000) this.flushWaiter.tryAcquire(5000L);
		else {
			Log2.log("{%]3RS{%]CDf{%]Z/B", 15, "{%]EOy"); //$NON-NLS-1$ //$NON-NLS-2$
			PacketHeader2 header = new PacketHeader2(this.clock, 4);
			submit(header);
			synchronized (this.state) {
				// With no sink, setConfigSource never started a worker. A base config with no
				// children means nothing to write, so the instance stops here. Otherwise the
				// default source is installed so queued records still get written.
				if (this.sink == null) {
					if (this.config != null && this.config.countChildren() == 0) {
						this.flushAction.stop();
						markStopped();
						return;
					}
					Log2.log("{%]1Fh", 10, "{%]EOy"); //$NON-NLS-1$ //$NON-NLS-2$
					setConfigSource(ConfigFactory.getInstance());
				}
			}
			requestFlush();
			Log2.log("{%]DX1", 20, "{%]EOy"); //$NON-NLS-1$ //$NON-NLS-2$
			this.flushWaiter.tryAcquire(5000L);
		}
	}

	@Override
	public void log(Object id, String msg, int mask, String category) {
		// Only indexes 0 to 100 are logged; all checks run before an entry is built, so rejected
		// calls use no sequence number.
		int index = mask & 127;
		if (!isEnabled() || !isCategoryEnabled(category, index) || !isThreadLevelEnabled(index)) return;
		if (index > 100) return;
		LogEntry entry = createEntry(id, msg, mask, category);
		// && binds tighter than ||, so bit 128 attaches an AbortException at any index, while
		// indexes below 10 get one only if none is set.
		if (index < 10 && entry.rootCause == null || (mask & 128) == 128) {
			entry.rootCause = new AbortException();
		}
		long count = 0L;
		// Indexes below 10 without bits 16384 and 0x8000 set bit 1024 in the mask, bump the
		// counters and are kept in the small buffers; e.g. mask 0x8005 has index 5 but skips this
		// block.
		if (index < 10 && (mask & 16384) == 0 && (mask & 0x8000) == 0) {
			updateMask(1024L, 0L);
			count = this.byteCounter.incrementAndGet();
			this.flushCounter.incrementAndGet();
			int idx = LogFormatter.extractLowNibble(mask);
			synchronized (this.countLock) {
				this.bitCounter.allocate(idx, 1L, 0L);
			}
			if (this.priorityQueue.freeSlots() > 0)this.priorityQueue.addLast(entry);
            else this.normalQueue.replaceHead(entry);
		}
		enqueue(entry);
		// Only for the first counted entry, when byteCounter went from 0 to 1.
		if (count == 1L) {
			// forces the entry text to be built before its time is reset
			entry.toString();
			entry.setTime(0L);
		}
    }

	/**
	 * Logs the three output flags and the mask, then serves the queue until shutdown sets 70000;
	 * the outputs are closed only after the final entry is dispatched.
	 */
	private void drainAndClose() {
		StringBuilder buf = new StringBuilder();
		buf.append("{%]alE"); //$NON-NLS-1$
		buf.append("{%]CDf"); //$NON-NLS-1$
		buf.append("{%]Urg\n").append("{%]ltA"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append(this.context.getSendQueue.isEnabled()).append("\n").append("{%]Hb/"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append(this.context.getRecvQueue.isEnabled()).append("\n").append("{%]oW2"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append(this.context.ackChannel.isEnabled()).append("\n").append("{%]Mdq"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append(this.context.clock.get()).append("\n"); //$NON-NLS-1$
		Log2.log(buf.toString(), 15, "{%]EOy"); //$NON-NLS-1$
		while(this.state.get() != 70000) processQueue();


		// One more pass is needed because the loop exits as soon as the state changes, possibly
		// with records still queued.
		processQueue(); dispatch(createEntry("NORMAL log is shutdown", null, 15, "{%]EOy")); //$NON-NLS-1$ //$NON-NLS-2$
		if (this.context != null) {
			this.context.getRecvQueue().close();
			this.context.getRecvPolicy().close();
			this.context.getSendQueue().close();
		}
	}

	private void processQueue() {
		boolean limited;
		int debugCounter = 0;
		synchronized (this.queueLock) {
			// The flush request is taken and cleared in one step, so a request made during this
			// pass is kept for the next.
			limited = this.flushRequested;
			this.flushRequested = false;
			// sleeps while there is nothing to write and no flush was asked for
			if (!limited && this.queue.size() == 0 && this.state.get() == 10000)
				this.queueLock.block();
			// Only this many packets are handled in this pass; later arrivals wait for the next
			// call.
			debugCounter = this.queue.size();
		}
		boolean suspended = false;
		if (this.ratelimit >= 0L) {
			this.rateLimiter.update(debugCounter);
			// Example: ratelimit 2000 suspends output when the sampled rate exceeds 2000 or more
			// than 80000 packets are waiting.
			if (this.rateLimiter.currentRate() <= this.ratelimit && debugCounter <= this.ratelimit * 40L) {
				suspended = false;
			} else {
				suspended = true;
			}
			// On entering the limited state a type 6 header is dispatched directly, but only if at
			// least 20000 ms passed since the previous entry into it.
			if (suspended && !this.wasOverLimit) {
				long previousLimitTime = this.lastLimitTime;
				this.lastLimitTime = TimeKeeper.now();
				if (this.lastLimitTime - previousLimitTime >= 20000L) {
					PacketHeader2 header = new PacketHeader2(this.clock, 6);
					dispatch(header);
				}
			}
			this.wasOverLimit = suspended;
		}
		// while over the rate limit the queued entries are taken off and dropped
		for (int i = 0; i < debugCounter; i++) {
			Packet packet;
			synchronized (this.queueLock) {
				packet = (Packet) this.queue.removeFirst();
			}
			if (suspended) continue;
			dispatch(packet);
		}
		// Flushing runs after dispatch, so the records just written are included.
		if (limited && this.context != null) {
			this.context.getRecvQueue().flush();
			this.context.getSendQueue().flush();
			this.context.getRecvPolicy().flush();
		}
	}

	private void applyConfig(XmlElement2 localConfig) {
		this.activeConfig = localConfig;
		// The mask comes from the local element, then the base config, then 0; no off bits are
		// passed, so this only adds bits.
		updateMask(ConfigUtil.attrInt(localConfig, "mask", ConfigUtil.attrInt(this.config, "mask", 0)), 0L); //$NON-NLS-1$ //$NON-NLS-2$
		this.ratelimit = ConfigUtil.attrInt(localConfig, "ratelimit", 2000); //$NON-NLS-1$
		configureConsole(this.clock, localConfig.findChildNamed("console", (XmlElement2)null)); //$NON-NLS-1$
		configureFile(this.clock, localConfig.findChildNamed("file", (XmlElement2)null)); //$NON-NLS-1$
		Cursor cursor = localConfig.getChildrenNamed("server").iterator(); //$NON-NLS-1$
		boolean flag = false;
		while (cursor.hasNext())
			flag |= configureServer(this.clock, (XmlElement2)cursor.next());
		// With no enabled server, the flush action is stopped.
		if (!flag) this.flushAction.stop();
	}

	private void configureFile(OctoTimeClock time, XmlElement2 config) {
		// The file writer is closed and its flag cleared first, so a missing or disabled file
		// element leaves file output off.
		this.context.getRecvPolicy().close();
		this.context.getRecvQueue.setEnabled(false);
		if (config != null) {
			boolean enabled = ConfigUtil.attrBoolean(config, "enabled", true); //$NON-NLS-1$
			if (enabled) {
				FileLogger logger = new FileLogger(this.context.getUniqueId(), this.context.getName(), this.context.getAckPolicy(), time, config);
				this.context.setFileSink(logger);
				this.context.getRecvQueue.setEnabled(enabled);
			}
		}
	}

	@Override
	public void setLevel(int index) {
		// An index of 100 or more removes the calling thread's limit; a lower one stores it under
		// the thread name.
		int index2 = index & 127;
		String name = OctoThread2.currentName();
		synchronized (this.consoleLock) {
			if (index2 >= 100) this.levelCounter.removeKey(name);
			else this.levelCounter.put(name, index2);
		}
	}

	private void initialize() {
		this.clock.init(this.sink);
		XmlElement2 root = this.sink.getConfig();
		this.context.getName2 = "android-sdk"; //$NON-NLS-1$
		Cursor cursor = root.getChildrenNamed("log").iterator(); //$NON-NLS-1$
		XmlElement2 localConfig = null;
		// Takes the first log element whose type is NORMAL; resetting localConfig keeps a
		// non-matching last element from being used.
		while (cursor.hasNext()) {
			localConfig = (XmlElement2) cursor.next();
			String type = localConfig.getAttribute("type", (String)null); //$NON-NLS-1$
			if (type != null && type.equals("NORMAL")) break; //$NON-NLS-1$
			localConfig = null;
		}
		// The legacy comma-separated attribute is turned into an equivalent element.
		if (localConfig == null) {
			String legacyConfig = root.getAttribute("logNORMAL", (String)null); //$NON-NLS-1$
			if (legacyConfig != null) {
				Log2.log("{%]vH/{%]UET", 138, "{%]EOy"); //$NON-NLS-1$ //$NON-NLS-2$
				HashArrayMap args = ConfigUtil.split(legacyConfig, ',');
				localConfig = LogFormatter.buildLogConfig(ConfigUtil.optBoolean(args, "console", false), //$NON-NLS-1$
						ConfigUtil.optBoolean(args, "file", false), ConfigUtil.optBoolean(args, "server", false), //$NON-NLS-1$ //$NON-NLS-2$
						ConfigUtil.optInt(args, "ratelimit", 2000), ConfigUtil.optLong(args, "mask", 0L)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// With nothing found, an empty log element is used when there is no base config, else the
		// base config.
		if (localConfig == null && this.config == null) localConfig = new XmlNode("log");
        else if (localConfig == null) {
			Log2.log("{%]IGg", 20, "{%]EOy"); //$NON-NLS-1$ //$NON-NLS-2$
			localConfig = this.config;
		}
		applyConfig(localConfig);
		synchronized (this.state) {
			// Only moves 10001 to 10000, so a shutdown that began meanwhile keeps its 70000.
			if (this.state.get() == 10001) this.state.getAndSet(10000);
		}
	}

	public boolean isThreadLevelEnabled(int index) {
		boolean enable = true;
		String name = OctoThread2.currentName();
		synchronized (this.consoleLock) {
			long counter = this.levelCounter.get(name);
			// Example: a thread limit of 20 drops index 30 and passes 15; a thread with no limit
			// passes everything.
			if (!this.levelCounter.isDefault(counter) && counter < (index & 127)) enable = false;
		}
		return enable;
    }

	public void setConfigSource(ConfigBase config) {
		if (config == null) Assert.checkWithMessage(false, "{%]rXl"); //$NON-NLS-1$
		synchronized (this.state) {
			// Only the first source is accepted, and only that call starts a worker. The default
			// base config enables console and file, no server, rate limit 2000 and mask 0.
			if (this.sink != null) {
				Log2.log("{%]rFt", 138, "{%]EOy"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			this.sink = config;
			if (this.config == null) this.config = LogFormatter.buildLogConfig(true, true, false, 2000, 0L);
		}
		startWorker();
		return;
	}

	private void dispatch(Packet packet) {
		// Each output is written only while its flag is on: the getSendQueue flag (console) gates
		// getSendQueue(), the getRecvQueue flag (file) gates getRecvPolicy(), and ackChannel
		// (server) gates getRecvQueue().
		if (this.context.getSendQueue.isEnabled()) this.context.getSendQueue().write(packet);
		if (this.context.getRecvQueue.isEnabled()) this.context.getRecvPolicy().write(packet);
		if (this.context.ackChannel.isEnabled()) this.context.getRecvQueue().write(packet);
	}

	public LogInstance() {
		this.name = "NORMAL LogInstance";
		this.context = new ClientContext();
		this.clock = new OctoTimeClock("LogInstance " + this.name); //$NON-NLS-1$
	}

	private void startWorker() {
		new LogWorker(this, this.name, 5).start();
	}

	private void configureConsole(OctoTimeClock time, XmlElement2 config) {
		boolean enable = true;
		// With consoleDefault set, the console is on even without an element and its enabled
		// attribute is ignored; TimeKeeper.enabled being false always turns it off.
		if (config == null && this.consoleDefault) config = new XmlNode("console");
        if (config == null || !TimeKeeper.enabled) {
			this.context.getSendQueue().close();
			this.context.getSendQueue.setEnabled(false);
			return;
		}
		if (!this.consoleDefault && !ConfigUtil.attrBoolean(config, "enabled", true)) enable = false;
		if (!enable) {
			this.context.getSendQueue().close();
			this.context.getSendQueue.setEnabled(false);
			return;
		}
		ConsoleLogger logger = new ConsoleLogger(this.context.clock(), config);
		this.context.setConsoleSink(logger);
		this.context.getSendQueue.setEnabled(enable);
	}

	@Override
	public void logWithData(Object id, String msg, int mask, String category, Object spamId) {
		boolean spam;
		// a repeat within the check window is suppressed; later ones are marked
		synchronized (this.spamLock) {
			// put returns a previous value when the id was seen inside the 3000 ms window; such a
			// call is dropped and recorded in spamSuppress for 300000 ms.
			if (this.spamCheck.put(spamId, "") != null) {
				this.spamSuppress.put(spamId, "");
				return;
			}
			spam = this.spamSuppress.lookup(spamId) != null;
		}
		if (spam) {
			if (msg == null) msg = "NoSpamMsg";
			else msg = "NoSpamMsg:" + msg;
		}
		log(id, msg, mask, category);
	}

	private void enqueue(Packet packet) {
		synchronized (this.queueLock) {


			// Once more than ratelimit*40 packets are waiting, new ones are dropped. The worker is
			// woken only when the queue goes from empty to one, since it blocks only on an empty
			// queue.
			if (this.ratelimit < 0L || this.queue.size() <= this.ratelimit * 40L) {
				this.queue.addLast(packet); if (this.queue.size() == 1) this.queueLock.wake();
			}
		}
	}

	public long updateMask(long on, long off) {
		if (this.context == null) return 0L;
		long previous;
		long updated;
		synchronized (this.rateLock) {
			previous = this.context.clock.get();
			// off wins over on; e.g. previous 0x5, on 0x2, off 0x1 gives 0x6. An unchanged mask
			// returns early and notifies no one.
			updated = (previous | on) & (0xFFFFFFFFFFFFFFFFL ^ off);
			if (previous == updated) return previous;
			this.context.clock.getAndSet(updated);
		}
		this.context.getRecvQueue().onMaskChanged();
		this.context.getRecvPolicy().onMaskChanged();
		this.context.getSendQueue().onMaskChanged();
		// A type 10 header carrying the new mask in decimal is queued, so the change reaches the
		// outputs in order with the records.
		PacketHeader2 header = new PacketHeader2(this.clock, 10, updated + ""); 		enqueue(header);
		return previous;
	}

	private boolean isCategoryEnabled(String category, int level) {
		boolean flag = true;
		synchronized (this.levelLock) {
			long limit = this.levelLimiter.get(category);
			if (!this.levelLimiter.isDefault(limit) && level > limit)
				flag = false;
		}
		return flag;
	}

	/**
	 * Releasing the permit lets a shutdown waiting on flushWaiter return.
	 */
	private void markStopped() {
		synchronized (this.state) {
			this.state.getAndSet(40001);
			this.flushWaiter.release();
		}
	}

	public void requestFlush() {
		synchronized (this.queueLock) {
			this.flushRequested = true;
			this.queueLock.wake();
		}
	}

	private boolean configureServer(OctoTimeClock time, XmlElement2 config) {
		boolean flag = false;
		if (config == null) return flag;
		// Servers are off unless enabled is set; returns true when one was started.
		boolean enable = ConfigUtil.attrBoolean(config, "enabled", false); //$NON-NLS-1$
		if (enable) {
			HttpLogSender sender = new HttpLogSender(this.sink, this.context, time, config);
			this.context.setServerSink(sender);
			sender.start();
			this.context.ackChannel.setEnabled(enable);
			flag = true;
		}
		return flag;
	}
	static File logFileOf(LogInstance instance) {
		return instance.logFile;
	}

	private LogEntry createEntry(Object id, String msg, int mask, String category) {
		// Incremented for every entry built, and its new value is passed to the LogEntry.
		long droppedCount = this.droppedCounter.incrementAndGet();
		// Bit 4096 selects the fixed clock instead of this instance's clock.
		TimeSource time = (mask & 4096) == 0 ? this.clock : TimeSource.fixedClock;
		return new LogEntry(time, droppedCount, StringPool.intern(OctoThread2.currentName()), StringPool.intern(OctoThread2.currentContextName()), id, StringPool.intern(category), msg, mask, null);
	}

	@Override
	public long getTimestamp() {
		// Returns the same mask value that updateMask maintains.
		return this.context.clock.get();
	}

	static void callInitialize(LogInstance instance) {
		instance.initialize();
	}

	static SyncFlag flushSignalOf(LogInstance instance) {
		return instance.flushSignal;
	}

	static void callDrainAndClose(LogInstance instance) {
		instance.drainAndClose();
	}

	public boolean isEnabled() { 
	return this.enabledFlag.get();
	}

	static void callMarkStopped(LogInstance instance) {
	instance.markStopped();
	}

}
