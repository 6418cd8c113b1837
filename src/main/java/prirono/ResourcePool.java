package prirono;

import prirono.collection.util.ObjectSet;

/**
 * Holds the settings that handles gave back, so that they can be used again.
 */
public final class ResourcePool {
	private final ObjectSet free = new ObjectSet();

	static void release(ResourcePool pool, Object settings) {
		pool.free.add(settings);
	}
}
