package prirono;

/**
 * The log's view of time, read from Time, and whether the process may write to the console.
 */
public final class TimeKeeper {
	/** While set, the log may write to the console. */
	public static volatile boolean enabled = true;

	private TimeKeeper() {
	}

	public static long now() {
		return Time.now();
	}

	public static long wallClockMillis() {
		return Time.wallClockMillis();
	}
}
