package prirono;

import prirono.collection.util.ObjectSet;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement2;

/**
 * Thread that periodically lets the registered <code>Connection2</code>s
 * check themselves for stalls and sleeps while none of them reports one.
 */
public final class WatchdogThread extends OctoThread2 {

	@Override
	public void execute() {
		int ticks = 0;
		long time;
		Connection2 checkTarget = null;
		while (true) {
			boolean warmedUp = false;

			time = this.clock.currentTime();
			pause(300L);

			while (true) {
				Log2.log((Object) new StringBuilder("{%]gRF").append(checkTarget != null ? new StringBuilder(
						"{%]ZQw").append(checkTarget.name2).append("{%]z3t").toString()
						: "").toString(), 100, "{%]8o1");

				Object[] entryList = null;

				synchronized (this.monitor2) {
					// Entries are copied under the lock so checkStall runs without holding it.
					entryList = this.entries.toArray();
				}

				long actualTime = this.clock.currentTime();
				// Milliseconds since the round started, given to every entry.
				int currentTimeout = (int) (actualTime - time);

				for (int i = 0; i < entryList.length; i++) {
					Connection2 cx = (Connection2) entryList[i];

					if (cx.checkStall(currentTimeout, warmedUp)) {
						synchronized (this.monitor2) {
							this.current = cx;
						}
					}
				}
				// Only the first pass of a round, or the pass after a gap, runs with warmedUp
				// false.
				warmedUp = true;

				int waitCount = 0;

				/*
				 * Sleeps six times; a gap far longer than the sleep means the
				 * thread was held up, so the round starts over.
				 */
				loop2: {
					long iterationTime = actualTime;
					while (waitCount < 6) {
						pause(5000L);
						long currentTime = this.clock.currentTime();

						// More than 6666 ms between 5000 ms sleeps means this thread was held up.
						if (currentTime - iterationTime > 6666L) {
							// After a gap the round is filled up to 30 s from its start, e.g.
							// started at 0, woke at 20000, sleeps 10000 more.
							long remaining = 30000L + actualTime
									- currentTime;
							if (remaining > 300L) {
								pause(remaining);
								warmedUp = false;
								time = actualTime;
								break loop2;
							}
							pause(300L);
							warmedUp = false;
							time = actualTime;
							break loop2;
						}

						iterationTime = currentTime;
						waitCount++;
					}

					synchronized (this.monitor2) {
						// The target is taken and cleared under the lock that claim sets it with.
						checkTarget = this.current;
						this.current = null;
						if (checkTarget != null) {
							ticks = 0;
						} else if (++ticks >= 0) {
							Log2.log((Object) "{%]hFc", 100, "{%]8o1");
							this.checking = true;
							// Sleeps until claim sets a target and signals.
							this.monitor2.waitForever();
							this.checking = false;
							break;
						}
					}
					time = actualTime;
				}

			}
		}

	}

	/**
	 * Returns the shared watchdog, starting it on first use, or null when the connection's config
	 * disables it.
	 */
	public static WatchdogThread get(Connection2 cx) {
		XmlElement2 params = cx.getContext().getConfig();

		// On by default except for the SERVER, GRID and RELAY configs, compared by reference.
		if (!ValueParser.getBooleanOrDefault(params, "UseWatchdogThread",
				params.getName() != ConfigNames.SERVER
						&& params.getName() != ConfigNames.GRID
						&& params.getName() != ConfigNames.RELAY)) {
			return null;
		}
		// The single instance is created and started under the class lock.
		synchronized (lock) {
			if (instance == null) {
				instance = new WatchdogThread();
				instance.start();
			}
		}

		instance.track(cx);
		return instance;
	}

	/**
	 * Adds a <code>Connection2</code> to the checked entries.
	 */
	private void track(Connection2 cx) {
		synchronized (this.monitor2) {
			this.entries.add(cx);
		}
		cx.post(new FlushTask2(this, cx));
	}

	/**
	 * Sets the given <code>Connection2</code> as the current target if no
	 * other one is set, waking the thread if it is waiting.
	 * 
	 * @return True if the <code>Connection2</code> argument has been
	 *         registered as the current target
	 */
	boolean claim(Connection2 cx) {
		boolean available = true;

		synchronized (this.monitor2) {
			if (this.current != null) {
				available = false;
			} else {
				this.current = cx;
				if (this.checking) {
					Log2.log((Object) new StringBuilder("{%]mBs").append(cx).toString(),
							100, "{%]8o1");
					// Signals only when the thread is blocked in its wait.
					this.monitor2.signal();
				}
			}
		}
		return available;
	}

	WatchdogThread() {
		super("{%]8o1");
	}

	static ObjectSet getEntries(WatchdogThread watchdog) {
		return watchdog.entries;
	}

	static MonitorLock getMonitor(WatchdogThread watchdog) {
		return watchdog.monitor2;
	}

	private final Clock clock = new OffsetClock();

	private boolean checking = false;

	private final ObjectSet entries = new ObjectSet();

	private Connection2 current;

	private final MonitorLock monitor2 = MonitorLock.create(this);

	private static WatchdogThread instance;

	private static final MonitorLock lock = MonitorLock.create("{%]zZw");

}
