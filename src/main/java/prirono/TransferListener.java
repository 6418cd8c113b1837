/*
 * Callbacks for transfer progress, errors and readiness, optionally at a given time.
 */
package prirono;

public abstract interface TransferListener {
	public abstract void onProgress(long progress);
	public abstract void onError(Throwable error);
	public abstract boolean onReady(Tracker tracker);
	public abstract boolean onReadyAt(Tracker tracker,long time);
}
