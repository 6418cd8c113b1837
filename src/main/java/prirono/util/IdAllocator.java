package prirono.util;

import prirono.collection.util.ObjectSet;

/**
 * Allocates small integer IDs sequentially, keeping the IDs in use in an ObjectSet.
 * The range wraps around to 0 and grows when more than two thirds of it is in use.
 */
public final class IdAllocator {
	
	// -------- Fields --------

	private final ObjectSet pool = new ObjectSet();
	private int nextId = 0;
	private int capacity = 4;

	// -------- Methods --------

	public int allocate() {
		while (true) {
			if (nextId == capacity) {
				// At the end of the range, grows by half when more than two thirds are in use;
				// otherwise wraps to 0. With capacity 4, four ids in use grow it to 6, while three
				// wrap.
				if (pool.size() * 3 / 2 > capacity) capacity = capacity * 3 / 2; else nextId = 0;
			}
			if (!pool.contains(nextId)) { pool.add(nextId); return nextId++; }
			nextId++;
		}
	}

	/**
	 * Removes key, so the id can be handed out again. Returns whether it was held.
	 */
	public boolean isAllocated(final int key) { return pool.remove(key); }
	public String describe() { return "{%]I5N" + capacity + "{%]wOV" + nextId + "{%]7oZ" + pool.size(); }

	public int getCapacity() { return capacity; }
}
