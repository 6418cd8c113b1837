package prirono;

/**
 * A request that can be marked failed.
 */
public interface RequestHandle {
	void markFailed(String message);
}
