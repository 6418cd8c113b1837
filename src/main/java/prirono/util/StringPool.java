package prirono.util;

/**
 * Keeps one copy of each equal string, so the many log entries of a thread or category share
 * their names.
 */
public final class StringPool {
	private StringPool() {
	}

	/** Null stays null. */
	public static String intern(String s) {
		return s == null ? null : s.intern();
	}
}
