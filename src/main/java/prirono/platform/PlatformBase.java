package prirono.platform;

/**
 * The thread and diagnostic services a platform gives: the engine's threads register with it while
 * they run, and its output is flushed before a process is killed.
 */
public interface PlatformBase {
	/**
	 * Writes out any output the platform still holds.
	 */
	void flush();

	long currentThreadId();

	/**
	 * Called with true when an engine thread starts running and with false when it ends.
	 */
	void setThreadActive(boolean active);

	String getKind();

	/**
	 * True when the CPU times of a single thread can be read.
	 */
	boolean supportsThreadCpu();

	String getExtraInfo();
}
