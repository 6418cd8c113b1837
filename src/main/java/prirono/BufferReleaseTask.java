package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectSet;

/**
 * When run, completes every listener of every set in buffers with the code held in size. The
 * collection and the code are fixed at construction.
 */
public class BufferReleaseTask implements Runnable{

	@Override
	public void run() {
		Cursor cursor = buffers.iterator();
		while (cursor.hasNext())
			TypedListenerBase.completeAll((ObjectSet) cursor.next(), size);
	}
    final AbstractSubscription owner;
    private final ObjectSet buffers;
    private final int size;
    BufferReleaseTask(AbstractSubscription owner, ObjectSet buffers, int size) {
		this.owner = owner;
		this.buffers = buffers;
		this.size = size;
	}
}
