package prirono;

/**
 * A log's clock. It reads the system clock until init hands it a configuration; from then on it
 * reads that configuration's time store, so times logged later follow the engine's time.
 */
public final class OctoTimeClock implements TimeSource {
	private final String name;
	private volatile TimeSource source = TimeSource.systemClock;

	public OctoTimeClock(String name) {
		this.name = name;
	}

	public void init(ConfigBase config) {
		this.source = config.getStore();
	}

	@Override
	public long currentTime() {
		return this.source.currentTime();
	}

	@Override
	public long currentTime2() {
		return this.source.currentTime2();
	}

	@Override
	public boolean isAdvancing() {
		return this.source.isAdvancing();
	}

	@Override
	public String toString() {
		return this.name;
	}
}
