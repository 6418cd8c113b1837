/*
 * Service that keeps a session reconnecting, pacing retries with two exponential backoff policies.
 * The constructor binds four tasks to this manager. It starts a socket handler whose callback is
 * wrapped on the executor and subscribes the config-refresh task to the context's listeners,
 * registering both through addToDone. It then runs the retry task once. The static accessors give
 * package code access to the private state and methods.
 */
package prirono;

import prirono.collection.util.Bag;
import prirono.util.DelayPolicy;
import prirono.util.DurationFormatter;
import prirono.util.PropertyDump;
import prirono.util.RateEstimator;
import prirono.util.Tasks;

public final class ReconnectManager extends Service2 {

	public final prirono.util.OneShotListener2 timer = new prirono.util.OneShotListener2();
	public LongPair status3 = LongPair.MINUS_ONE;
	private final Bag waiting = new Bag();
	private ProxyConfig current = null;

	private final Runnable retryTask;
	private final Runnable pollTask;
	private final Runnable timeoutTask;
	private final Runnable listenTask;
	private StreamSession3 context;
	private Bag[] pools;
	private DelayPolicy[] backoffs;
	private long baseTime;

	ReconnectManager(Connection2 executor, StreamSession3 context, final ConnectionFactory3 factory) {
		super(executor); 
		this.retryTask = new ArrayCloseTask(this);
		this.pollTask = new StartTask2(this);
		this.timeoutTask = new RetryTask2(this);
		this.listenTask = new ConfigRefreshTask(this);
		
		this.context = context;
		this.current = context.getState().config;
		SocketHandler socketHandler = factory.createConnection(executor.wrapTask(new PollTask(this)));
		addToDone(Tasks.asNullSafeRunnable(socketHandler));
		socketHandler.start();
		addToDone(this.context.listeners.subscribe(executor.wrapTask(this.listenTask)));
		pools = new Bag[2];
		for(int i = 0; i<2; i++) pools[i] = new Bag();
		// backoffs[i] paces pools[i] in scheduleRetry, so the two arrays must keep the same
		// length.
		backoffs = new DelayPolicy[2];
		backoffs[0] = RateEstimator.createExponential(5000, 60000, 20, 10);
		backoffs[1] = RateEstimator.createExponential(120000, 600000, 6, 10);
		retryTask.run();
	}

	static void setBaseTime(ReconnectManager manager, long baseTime) {
		manager.baseTime = baseTime;
	}

	static void setCurrent(ReconnectManager manager, ProxyConfig current) {
		manager.current = current;
	}

	/**
	 * The start and release tasks both run on the executor with the same key and drMode. The
	 * release runs when the returned channel's subscription is ended.
	 */
	public SslChannel openChannel(int drMode, String key) {
		executor.submit(new TransferStartTask(this, key, drMode));
		TypedListenerBase channel = new TypedListenerBase();
		channel.setSubscription(executor.wrapTask(new ReleaseTask3(this, key, drMode)));
		return channel;
	}
	
	/**
	 * Pools are checked in index order, and the first non-empty one decides the delay. For
	 * example, if pool 0 is empty and pool 1 is not, the poll is due at baseTime plus
	 * backoffs[1].nextLong(). When every pool is empty, the poll task is run later if tryPost
	 * accepts it, and the retry task is re-posted after 120000 ms.
	 */
	private void scheduleRetry() {
		for(int i = 0; i<pools.length; i++) {
			if (!pools[i].isEmpty()) {
				runLater(this.retryTask);
				long due = baseTime+backoffs[i].nextLong();
				Log2.log("{%]pFk"+DurationFormatter.formatDurationDefault(due-executor.currentTime())+"{%]sSB"+PropertyDump.dump(pools[i].view()), 15, "{%]Zl8");
				postWithPriority(due, 0, pollTask);
				return;
			}
		}
		if (tryPost(this.pollTask)) {
			Log2.log("{%]UX+", 15, "{%]Zl8");
			runLater(pollTask);
		}
		postDelayed(120000L, this.retryTask);
	}

	static Runnable getPollTask(ReconnectManager manager) {
		return manager.pollTask;
	}

	static void reconnect(ReconnectManager manager) {
		manager.reconnect();
	}
	
	private void reconnect() {
		// Registers a session opened on the executor with a lease on the context's current state.
		attachTask(context.open(executor, context.newLease(), null));
	}

	static boolean tryPost(ReconnectManager manager, Runnable task) {
		return manager.tryPost(task);
	}

	static Connection2 getExecutor(ReconnectManager manager) {
		return manager.executor;
	}

	static StreamSession3 getContext(ReconnectManager manager) {
		return manager.context;
	}

	static ProxyConfig getCurrent(ReconnectManager manager) {
		return manager.current;
	}

	static Bag getWaiting(ReconnectManager manager) {
		return manager.waiting;
	}

	static DelayPolicy[] getBackoffs(ReconnectManager manager) {
		return manager.backoffs;
	}

	static Runnable getTimeoutTask(ReconnectManager manager) {
		return manager.timeoutTask;
	}

	static void postAt(ReconnectManager manager, long time, Runnable task) {
		manager.postAt(time, task);
	}

	static void scheduleRetry(ReconnectManager manager) {
		manager.scheduleRetry();
	}

	static Bag[] getPools(ReconnectManager manager) {
		return manager.pools;
	}

	static void execute(ReconnectManager manager, Runnable task) {
		manager.runLater(task);
	}
	
}
