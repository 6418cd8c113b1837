package prirono;

import prirono.collection.util.ObjectSet;

/**
 * The tasks every Application registers to run in the background, each wrapped by its own
 * executor; runAll runs them all, e.g. when the network status changes.
 */
public final class BackgroundHooks {
	/** The registered tasks. */
	public static final ObjectSet hooks = new ObjectSet();

	private BackgroundHooks() {
	}

	/** Runs every registered task; the set is copied first, so a task may register others. */
	public static void runAll() {
		Object[] tasks = hooks.toArray();
		for (int i = 0; i < tasks.length; i++) {
			((Runnable) tasks[i]).run();
		}
	}
}
