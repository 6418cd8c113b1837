package prirono;

/**
 * Binds one listener to a channel set for as long as it runs. With minMax set it also holds a
 * MinMaxTracker in the set, so the set's counters report their extremes to it. The listener is
 * told of the start and of the end, with this session as the queue involved.
 */
final class ChannelSession2 implements EventQueue, Finishable {
	private final Connection2 transport;
	private final ChannelSet channels;
	private final ConnectionListener listener;
	private final boolean minMax;
	private MinMaxTracker tracker;
	private boolean started;
	private boolean finished;

	ChannelSession2(Connection2 transport, boolean minMax, ChannelSet channels, ConnectionListener listener) {
		this.transport = transport;
		this.minMax = minMax;
		this.channels = channels;
		this.listener = listener;
	}

	/** Runs once, on the transport's thread; a session already shut down stays down. */
	void start() {
		transport.checkThread();
		if (started || finished) {
			return;
		}
		started = true;
		tracker = minMax ? new MinMaxTracker(channels) : null;
		channels.addHandler(this, tracker);
		if (listener != null) {
			listener.onConnected(this);
		}
	}

	MinMaxTracker getTracker() {
		return tracker;
	}

	@Override
	public void shutdown() {
		if (finished) {
			return;
		}
		finished = true;
		if (started) {
			channels.removeHandler(this, tracker);
			if (listener != null) {
				listener.onDisconnected(this);
			}
		}
	}

	@Override
	public String toString() {
		return "ChannelSession2 " + channels + (started ? (finished ? " (done)" : " (running)") : "");
	}
}
