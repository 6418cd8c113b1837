package prirono;

/**
 * Sums what it is told over a sliding window of period ms, kept in slots equal parts, and hands
 * the window's total on to its event. With exact set every change is passed on at once; otherwise
 * the total is passed on only when the window moves to a new part.
 */
final class ThrottledStream2 implements TimeListener {
	private final SchedulingHost host;
	private final TimedEvent event;
	private final int period;
	private final long[] parts;
	private final boolean exact;
	private final Connection2 clock;
	/** Index of the current part since the clock's start; -1 before the first value. */
	private long current = -1;
	private long total;

	ThrottledStream2(SchedulingHost host, TimedEvent event, int period, int slots, boolean exact, Connection2 clock) {
		this.host = host;
		this.event = event;
		this.period = period;
		this.parts = new long[slots];
		this.exact = exact;
		this.clock = clock;
	}

	/** Moves the window to now, dropping the parts that fell out of it. */
	private boolean advance() {
		long index = clock.currentTime() * parts.length / period;
		if (index == current) {
			return false;
		}
		if (current < 0 || index - current >= parts.length) {
			for (int i = 0; i < parts.length; i++) {
				parts[i] = 0;
			}
			total = 0;
		} else {
			for (long i = current + 1; i <= index; i++) {
				int p = (int) (i % parts.length);
				total -= parts[p];
				parts[p] = 0;
			}
		}
		current = index;
		return true;
	}

	private void add(long amount) {
		boolean moved = advance();
		parts[(int) (current % parts.length)] += amount;
		total += amount;
		if (exact || moved) {
			event.onSendTime(total);
		}
	}

	@Override
	public void onReceiveTime(long result) {
		add(result);
	}

	@Override
	public void onSendTime(long now) {
		add(now);
	}

	@Override
	public void record(long value) {
		add(value);
	}

	@Override
	public void shutdown() {
		host.pendingTasks.remove(this);
		event.shutdown();
	}
}
