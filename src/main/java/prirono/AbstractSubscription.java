/*
 * Tracks a filter range, raised through setFilter, and hands out waits to callers whose requested
 * range it does not yet cover. requestFilter answers at once with a fixed result when paused or
 * already covered; otherwise it stores a listener in filterSet, keyed by the range. setFilter and
 * pause later release matching waiters through a BufferReleaseTask, with code 40100 or 40001.
 * state 1 means a flush is scheduled or a request is waiting, and 0 means idle. Each change to it
 * is announced by running listeners on the executor.
 */
package prirono;

import prirono.collection.util.EmptyMapView;
import prirono.collection.util.MultiValueMap;
import prirono.collection.util.ObjectSet;
import prirono.util.OneShotListener;
import prirono.util.Tasks;

public abstract class AbstractSubscription implements Connectable {
	public final OneShotListener listeners;
	private final Runnable flushTask;
	Connection2 executor;
	short state;
	boolean suspended;
	private LongPair filter;
	private LongPair pendingFilter;
	protected LongPair activeFilter;
	private final MultiValueMap filterSet;

	public final void setFilter(LongPair range) {
		this.suspended = false;
		// The stored filter becomes the LongPair.max of the old filter and the new range; waiters
		// whose key lies within it are then released with code 40100.
		this.filter = LongPair.max(this.filter, range);
		this.notifyFilters(40100, this.filter);
		// Once the pending request no longer exceeds the filter, nothing is left to wait for and
		// state drops to 0. Otherwise state 1 guards flushTask, so repeated calls queue it only
		// once.
		if (!this.pendingFilter.exceedsAny(this.filter)) {
			this.state = 0;
		} else if (this.state != 1) {
			this.executor.runLater(this.flushTask);
			this.state = 1;
		}

		this.executor.runLater(this.listeners);
	}

	protected abstract void onFilterChanged(LongPair range);

	// Releases every waiting request covered by the range (all of them when range is null).
	private void notifyFilters(int code, LongPair range) {
		ObjectSet released = new ObjectSet();
		EmptyMapView keys = this.filterSet.keys();

		while (keys.hasNext()) {
			LongPair key = (LongPair) keys.next();
			if (range == null || key.isWithin(range)) {
				// Removing through the cursor keeps the iteration going while entries leave
				// filterSet.
				released.add(keys.removeCurrent());
			}
		}

		// The release runs later on the executor, even when nothing matched.
		this.executor.runLater(new BufferReleaseTask(this, released, code));
	}

	public final PendingTask subscribe(PendingTask pendingTask) {
		PendingTask task = pendingTask;
		this.executor.submit(this.listeners.wrapDirect(task));
		this.executor.submit(task);
		return this.executor.wrapTask(this.listeners.wrap(task));
	}

	public final void pause() {
		this.suspended = true;
		this.state = 0;
		this.executor.runLater(this.listeners);
		this.notifyFilters(40001, null);
	}

	public final boolean isPaused() {
		return this.suspended;
	}

	/**
	 * Neither paused nor waiting for a filter.
	 */
	public final boolean isStopped() {
		return this.state == 0 && !this.suspended;
	}

	public final SslChannel requestFilter(LongPair range) {
		// filterSet, state and pendingFilter are changed here without locks, so callers must be on
		// the executor's thread.
		this.executor.checkThread();
		this.pendingFilter = LongPair.max(range, this.pendingFilter);
		SslChannel result;
		// A paused subscription gets FIRST (code 40001) and a covered range gets SECOND (code
		// 40029); both run any work handed to them immediately.
		if (this.suspended) {
			result = ImmediateExecutor.FIRST;
		} else if (range.isWithin(this.filter)) {
			result = ImmediateExecutor.SECOND;
		} else {
			// Only the first uncovered request moves state from 0 to 1 and schedules the listeners
			// and flushTask.
			if (this.state == 0) {
				this.state = 1;
				this.executor.runLater(this.listeners);
				this.executor.runLater(this.flushTask);
			}

			TypedListenerBase listener = new TypedListenerBase();
			result = listener;
			this.filterSet.put(range, result);
			// The listener gets a handle bound to its own filterSet entry.
			listener.setSubscription(Tasks.bind(this.filterSet, range, result));
		}

		return result;
	}

	protected AbstractSubscription(Connection2 executor) {
		this.listeners = new OneShotListener();
		this.flushTask = new StateChangeTask(this);
		this.filter = LongPair.MINUS_ONE;
		this.pendingFilter = LongPair.MINUS_ONE;
		this.activeFilter = LongPair.MINUS_ONE;
		this.filterSet = new MultiValueMap();
		this.executor = executor;
	}

	@Override
	public final Connection2 getConfig() {
		return this.executor;
	}

	public final boolean isActive() {
		return this.state > 0;
	}

}
