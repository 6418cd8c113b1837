package prirono;

import prirono.collection.util.CircularBuffer;

/**
 * Job queue that readies a pending job only while fewer than {@code limit}
 * jobs are ready or active.
 */
public final class WorkQueue {
	
	final private CircularBuffer pending = new CircularBuffer();
	final private CircularBuffer ready = new CircularBuffer();
	final private CircularBuffer active = new CircularBuffer();
	final private Tracker lock = Tracker.create("{%]Do5");
	
	private int limit;

	/**
	 * Moves jobs between queues under the lock, but calls stop and start outside
	 * it, one job per pass, until no move applies.
	 */
	private void drain(StreamHandle submitted) {
		
		for(;;) {
			StreamHandle readied, activated;
			synchronized(lock) {
				if (!pending.isEmpty()) {
					// A pending job is readied only while ready plus active is below limit;
					// otherwise a ready job is activated while pending outnumbers active.
					if (ready.size()+active.size()<limit) {
						activated = null;
						readied = (StreamHandle) pending.pollFirst();
						ready.discard(readied);
					} else if (pending.size()-active.size()>0 && !ready.isEmpty()) {
						readied = null;
						activated = (StreamHandle) ready.pollFirst();
						active.discard(activated);
					} else {
						readied = activated = null;
					}
				} else readied = activated = null;
			}
			if (readied!=null) {
				// The job just submitted is expected to be readied; only other readied jobs are
				// logged.
				if (submitted==readied) submitted = null;
				else Log2.log("{%]VRx"+StreamHandle.getLoop(readied), 15);
				readied.stop();
			} else if (activated!=null) {
				activated.start();
			} else break;
		}
		// Logged when the submitted job was not readied by this drain and stays pending.
		if (submitted!=null) Log2.log("{%]MiH"+StreamHandle.getLoop(submitted), 15);
	}
	
	static Tracker getLock(WorkQueue queue) {
		return queue.lock;
	}

	public WorkQueue(int limit) {
		this.limit = limit;
	}

	public void submit(TransferSession j, Runnable task2) {
		final StreamHandle handle = new StreamHandle(this, j, task2);
		synchronized(lock) {pending.discard(handle);}
		drain(handle);
	}

	static void drain(WorkQueue queue, StreamHandle handle) {
		queue.drain(handle);
	}

	static CircularBuffer getPending(WorkQueue queue) {
		return queue.pending;
	}

	static CircularBuffer getReady(WorkQueue queue) {
		return queue.ready;
	}

	static CircularBuffer getActive(WorkQueue queue) {
		return queue.active;
	}
}
